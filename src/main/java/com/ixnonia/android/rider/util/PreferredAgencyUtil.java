package com.ixnonia.android.rider.util;

import com.ixnonia.android.transdata.model.PreferredAgency;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Class to check on state of preferred agency data
 */
public class PreferredAgencyUtil {

  @Inject
  public PreferredAgencyUtil() {
  }

  /**
   * Identify if all agency data for the preferred agencies are loaded and ready for data
   * retrieval
   *
   * @param preferredAgency Array of preferred agencies to check for loaded data
   * @return true if all preferred agencies have data and false if not
   */
  public boolean isPreferredDataLoaded(ArrayList<PreferredAgency> preferredAgency) {
    // An empty or null list counts as not loaded.
    boolean isEverythingLoaded = false;

    if (preferredAgency != null && preferredAgency.size() > 0) {
      int matchingCount = 0;
      for (PreferredAgency preference : preferredAgency) {
        // Only a status of exactly 200 counts as loaded; any other status makes the whole check
        // false.
        if (preference.getStatus() == 200) matchingCount++;
      }

      if (matchingCount == preferredAgency.size()) isEverythingLoaded = true;
    }

    return isEverythingLoaded;
  }
}
