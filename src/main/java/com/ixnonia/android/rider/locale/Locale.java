/*
 * Injectable singleton that reports the JVM's default language code, such as "en" without region,
 * and its default time zone.
 */
package com.ixnonia.android.rider.locale;

import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Locale {

    @Inject
	public Locale() {
	}

	public String getDefault() {
		return java.util.Locale.getDefault().getLanguage();
	}


	public TimeZone getTimezone() {
		return TimeZone.getDefault();
	}
}
