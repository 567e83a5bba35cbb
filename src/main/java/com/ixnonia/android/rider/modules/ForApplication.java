/*
 * Runtime-retained qualifier that BaseModule uses to mark the application Context obtained from
 * the activity.
 */
package com.ixnonia.android.rider.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {}
