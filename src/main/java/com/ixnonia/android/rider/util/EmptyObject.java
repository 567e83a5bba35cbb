/*
 * Builds java.lang.reflect.Proxy instances whose handler ignores its arguments and returns a
 * default chosen from each method's return type. ofNonNullType passes creation errors on to the
 * caller. ofNullableType reports them to Crashlytics and returns null instead.
 */
package com.ixnonia.android.rider.util;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Creates proxy instances of an interface whose methods do nothing
 * and return null or the primitive default value.
 */
public class EmptyObject {

    @SuppressWarnings("unchecked")
    public static <T> T ofNonNullType(Class<T> aInterface) throws Exception {
        // Proxy.newProxyInstance rejects a class that is not an interface by throwing
        // IllegalArgumentException.
        return (T) Proxy.newProxyInstance(
                aInterface.getClassLoader(),
                new Class[]{ aInterface },
                new EmptyInvocationHandler());
    }

    public static <T> T ofNullableType(Class<T> aInterface) {
        try {
            return ofNonNullType(aInterface);
        } catch (Exception e) {
            // The exception is only logged, and the caller then receives null.
            Crashlytics.logException(e);
        }
        return null;
    }

    private static class EmptyInvocationHandler implements InvocationHandler {
        public EmptyInvocationHandler() {
            super();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // hashCode, equals and toString on the proxy also reach this handler; they return 0,
            // false and null.
            Object result = null;
            final Class<?> returnType = method.getReturnType();
            // For a primitive return type, Proxy unboxes the result and throws
            // NullPointerException if it is null, so each primitive type gets a boxed zero or
            // false. Void ignores the result, and object-typed methods get null.
            if (returnType.isPrimitive()) {
                if (returnType.equals(boolean.class)) {
                    result = Boolean.FALSE;
                } else if (returnType.equals(void.class)) {
                    // void methods return null
                } else if (returnType.equals(byte.class)) {
                    result = (byte) 0;
                } else if (returnType.equals(short.class)) {
                    result = (short) 0;
                } else if (returnType.equals(int.class)) {
                    result = (int) 0;
                } else if (returnType.equals(long.class)) {
                    result = (long) 0;
                } else if (returnType.equals(float.class)) {
                    result = (float) 0;
                } else if (returnType.equals(double.class)) {
                    result = (double) 0;
                } else if (returnType.equals(char.class)) {
                    result = (char) 0;
                }
            }

            return result;
        }
    }

}
