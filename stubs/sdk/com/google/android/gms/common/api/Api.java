/*
 * Stand-in for Google Play services (common) used when the app runs under Robolectric, where the
 * real library is absent. A named token passed to GoogleApiClient.Builder.addApi; the stand-in
 * client only records it. Only the no-options kind of API exists here.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }

    /** Marker for the options an API takes. */
    public interface ApiOptions {

        /** Options of an API that takes none. */
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
