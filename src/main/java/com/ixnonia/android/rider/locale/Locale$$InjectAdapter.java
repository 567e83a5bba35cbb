/*
 * Dagger binding that builds Locale instances, which need no dependencies, so no attach or
 * getDependencies override is needed.
 */
package com.ixnonia.android.rider.locale;

import dagger.internal.Binding;

/**
 * A <a href="https://github.com/square/dagger/wiki/Beyond-Basic-Injection">Dagger Adapter</a> for {@link com.ixnonia.android.rider.locale.Locale}.
 *
 */
public final class Locale$$InjectAdapter extends Binding<Locale> {

  public Locale$$InjectAdapter() {
    // The two keys identify provision and member injection, and the true flag marks the binding as
    // singleton-scoped.
    super("com.ixnonia.android.rider.locale.Locale", "members/com.ixnonia.android.rider.locale.Locale", true, Locale.class);
  }

  @Override
  public Locale get() {
    Locale result = new Locale();
    return result;
  }
}
