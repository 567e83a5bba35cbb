/*
 * Passes preferred agencies through from PreferredAgencyDatabase and maps a list of them to their
 * slugs.
 */
package com.ixnonia.android.rider.db;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.ixnonia.android.transdata.model.PreferredAgency;

import java.util.List;

import javax.inject.Inject;

public class PreferredAgencyModel {
    private PreferredAgencyDatabase database;

    @Inject
    public PreferredAgencyModel(PreferredAgencyDatabase database) {
        this.database = database;
    }

    public List<PreferredAgency> getAgencies() {
        return database.getPreferredAgencies();
    }

    public List<String> getAgencySlugs(List<PreferredAgency> agencies) {
        // Lists.transform returns a lazy view: getAgencySlug runs on each element access, and
        // later changes to the source list show through.
        return Lists.transform(agencies, new Function<PreferredAgency, String>() {
            @Override
            public String apply(PreferredAgency input) {
                return input.getAgencySlug();
            }
        });
    }
}
