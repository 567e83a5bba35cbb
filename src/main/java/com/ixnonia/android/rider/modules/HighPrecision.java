/*
 * Runtime-retained injection qualifier; values of one type that carry it are bound under their own
 * separate key.
 */
package com.ixnonia.android.rider.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface HighPrecision {}
