package com.ixnonia.android.rider.usage;

import android.os.Build;

import com.ixnonia.android.rider.dto.post.survey.EventResponse;
import com.ixnonia.android.rider.dto.post.survey.UsageResponse;
import com.ixnonia.android.rider.locale.Locale;
import com.ixnonia.android.rider.util.AppStartTimestamp;
import com.ixnonia.android.rider.util.AppVersion;
import com.ixnonia.android.rider.util.DeviceId;
import com.ixnonia.android.rider.util.TimeUtil;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Model class abstracting data source for views within {@link com.ixnonia.android.rider.usage} package
 */
@Singleton
public class UsageModel {
  /**
   * Only version, timestamp and time are non-final; nothing in this class reassigns them after
   * construction.
   */
  private final UsageService service;
  private final Locale locale;
  private final DeviceId deviceId;
  private AppVersion version;
  private AppStartTimestamp timestamp;
  private TimeUtil time;

  /**
   * Class constructor
   *
   * @param service {@link com.ixnonia.android.rider.usage.UsageService} instance
   * @param l {@link com.ixnonia.android.rider.locale.Locale} instance
   * @param d {@link com.ixnonia.android.rider.util.DeviceId} instance
   * @param v {@link com.ixnonia.android.rider.util.AppVersion} instance
   * @param t {@link com.ixnonia.android.rider.util.AppStartTimestamp} instance
   * @param time {@link com.ixnonia.android.rider.util.TimeUtil} instance
   */
  @Inject
  public UsageModel(UsageService service,
                    Locale l,
                    DeviceId d,
                    AppVersion v,
                    AppStartTimestamp t,
		    TimeUtil time) {
    this.service = service;
    this.locale = l;
    this.deviceId = d;
    this.version = v;
    this.timestamp = t;
    this.time = time;
  }

  /**
   * Posts a "app-launched" event to the usage endpoint
   */
  public void postAppLaunched() {
    UsageResponse response = new UsageResponse();
    response.deviceId = deviceId.getId();
    response.events = new EventResponse[1];
    response.events[0] = new EventResponse();
    response.events[0].type = "app-launched";
    // The timestamp is the app start time from AppStartTimestamp, not the moment of posting, so
    // repeated calls report the same launch time.
    response.events[0].timestamp = timestamp.getTimeStampAsDouble();
    response.events[0].osName = "Android";
    // Device model is manufacturer and product joined by one space.
    response.events[0].deviceModel = Build.MANUFACTURER + " " + Build.PRODUCT;
    response.events[0].osVersion = Integer.toString(Build.VERSION.SDK_INT);
    response.events[0].appVersion = version.getVersion();

    // subscribe() triggers the request and ignores its result and any error; Retrofit
    // observables do nothing until subscribed.
    service.postUsageResponse(locale.getDefault(), response).subscribe(r -> { }, e -> { });
  }

  /**
   * Posts a "selected-agencies" event to the usage endpoint
   *
   * @param agencyNames A list of the selected agencies
   */
  public void postSelectedAgencies(List<String> agencyNames) {
    UsageResponse response = new UsageResponse();
    response.deviceId = deviceId.getId();
    response.events = new EventResponse[1];
    response.events[0] = new EventResponse();
    response.events[0].type = "selected-agencies";
    // The array is sized exactly to the list so toArray fills it in place; an empty list sends an
    // empty array, and a null list throws before anything is posted.
    response.events[0].agencyNames = new String[agencyNames.size()];
    agencyNames.toArray(response.events[0].agencyNames);
    // Unlike the launch event, this uses the current time, and sends no device or version fields.
    response.events[0].timestamp = time.getCurrentUnixTimeAsDouble();

    service.postUsageResponse(locale.getDefault(), response).subscribe(r -> { }, e -> { });
  }
}
