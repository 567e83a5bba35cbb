/*
 * Dagger binding that constructs SegmentLocationUtil from a SegmentUtil and a GeocoderUtil. attach
 * looks up both through the linker, getDependencies registers them with the graph, and get calls
 * the constructor with their values. get relies on attach having run first, because the binding
 * fields start out null.
 */
package com.ixnonia.android.rider.util;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SegmentLocationUtil$$InjectAdapter extends Binding<SegmentLocationUtil> implements Provider<SegmentLocationUtil> {
  private Binding<SegmentUtil> segmentUtil;
  private Binding<GeocoderUtil> geocoderUtil;

  public SegmentLocationUtil$$InjectAdapter() {
    // The singleton flag means one SegmentLocationUtil, together with its remembered last
    // location, is shared across the graph.
    super("com.ixnonia.android.rider.util.SegmentLocationUtil", "members/com.ixnonia.android.rider.util.SegmentLocationUtil", true, SegmentLocationUtil.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    segmentUtil = (Binding<SegmentUtil>) linker.requestBinding("com.ixnonia.android.rider.util.SegmentUtil", SegmentLocationUtil.class, getClass().getClassLoader());
    geocoderUtil = (Binding<GeocoderUtil>) linker.requestBinding("com.ixnonia.android.rider.util.GeocoderUtil", SegmentLocationUtil.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(segmentUtil);
    getBindings.add(geocoderUtil);
  }

  @Override
  public SegmentLocationUtil get() {
    SegmentLocationUtil result = new SegmentLocationUtil(segmentUtil.get(), geocoderUtil.get());
    return result;
  }

}
