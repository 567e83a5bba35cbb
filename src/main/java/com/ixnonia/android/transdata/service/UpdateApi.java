/*
 * Declares the Retrofit endpoint that fetches per-agency update items from rider_update.json,
 * along with the Gson response classes. The call is asynchronous: it returns nothing and delivers
 * the parsed response or a RetrofitError to the given Callback.
 */
package com.ixnonia.android.transdata.service;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Rider application api
 */
public interface UpdateApi {

    @GET("/rider_update.json")
    void getAgencyUpdateItems(Callback<AgencyUpdateItemsResponse> callback);

    class AgencyUpdateItemsResponse {
        public AgencyUpdateItem[] agencies;

        /**
         * The empty constructors let Gson build instances, and the full constructors let code
         * build them directly.
         */
        public AgencyUpdateItemsResponse() {
        }

        public AgencyUpdateItemsResponse(AgencyUpdateItem[] agencies) {
            this.agencies = agencies;
        }
    }

    class AgencyUpdateItem {
        public String agencyName;
        public boolean updateRequired;
        public String androidPackageOverride;

        public AgencyUpdateItem() {
        }

        public AgencyUpdateItem(String agencyName, boolean updateRequired, String androidPackageOverride) {
            this.agencyName = agencyName;
            this.updateRequired = updateRequired;
            this.androidPackageOverride = androidPackageOverride;
        }
    }
}
