/*
 * Lets the dependency-injection container build UberBookingErrorParser: attach looks up the
 * activity-qualified Context binding, getDependencies reports it, and get constructs a new parser
 * from its value.
 */
package com.ixnonia.android.rider.uber;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} constructing {@link com.ixnonia.android.rider.uber.UberBookingErrorParser} through its injected constructor.
 */
public final class UberBookingErrorParser$$InjectAdapter
        extends Binding<UberBookingErrorParser> {
    private Binding<Context> context;

    public UberBookingErrorParser$$InjectAdapter() {
        // The singleton flag is false, so each injection gets a fresh parser tied to the current
        // activity context.
        super("com.ixnonia.android.rider.uber.UberBookingErrorParser", "members/com.ixnonia.android.rider.uber.UberBookingErrorParser", false, UberBookingErrorParser.class);
    }

    @Override public void attach(Linker linker) {
        // The key carries the ForActivity qualifier, so only a Context bound with that qualifier
        // matches.
        context = (Binding<Context>) linker.requestBinding("@com.ixnonia.android.rider.modules.ForActivity()/android.content.Context", UberBookingErrorParser.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
    }

    @Override public UberBookingErrorParser get() {
        UberBookingErrorParser result = new UberBookingErrorParser(context.get());
        return result;
    }
}
