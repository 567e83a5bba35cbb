package com.ixnonia.android.rider.ui.activity;

import com.ixnonia.android.rider.util.AlertDialogUtil;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The members binding of {@link GPFCheckActivity}, in the form dagger-compiler 1.2.5 writes.
 * Without it, reflection would walk up to LegacyBaseActivity's fields and spell their qualifier
 * keys as a newer JDK does, which LegacyBaseModule's adapter does not bind.
 */
public final class GPFCheckActivity$$InjectAdapter extends Binding<GPFCheckActivity> {
  private Binding<AlertDialogUtil> alertDialogUtil;
  private Binding<LegacyBaseActivity> supertype;

  public GPFCheckActivity$$InjectAdapter() {
    super("com.ixnonia.android.rider.ui.activity.GPFCheckActivity", "members/com.ixnonia.android.rider.ui.activity.GPFCheckActivity", false, GPFCheckActivity.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // An unqualified key, so any binding of AlertDialogUtil serves it.
    alertDialogUtil = (Binding<AlertDialogUtil>) linker.requestBinding("com.ixnonia.android.rider.util.AlertDialogUtil", GPFCheckActivity.class, getClass().getClassLoader());
    supertype = (Binding<LegacyBaseActivity>) linker.requestBinding("members/com.ixnonia.android.rider.ui.activity.LegacyBaseActivity", GPFCheckActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding requested in attach is listed here, so the graph check covers all of them.
    injectMembersBindings.add(alertDialogUtil);
    injectMembersBindings.add(supertype);
  }

  @Override
  public GPFCheckActivity get() {
    GPFCheckActivity result = new GPFCheckActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GPFCheckActivity object) {
    // Own field first, then LegacyBaseActivity's members through supertype. The field is
    // package-private, which this adapter can reach only from the same package.
    object.alertDialogUtil = alertDialogUtil.get();
    supertype.injectMembers(object);
  }
}
