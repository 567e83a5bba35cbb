/*
 * Builds request URLs for the transit web service from a fixed set of parameters collected by the
 * nested Builder. A caller creates a Builder with base URL, module, version and action, chains
 * setters, then calls build, which copies every field into a new IxnoniaRequest. toString
 * assembles the scheme, the path segments and a query string from those fields, and toURI parses
 * that string into a URI. The Module, Versions, Actions and Args interfaces hold the path pieces
 * and query keys that toString and callers use.
 */
package com.ixnonia.android.transdata.model;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IxnoniaRequest
 * <p>
 * The IxnoniaRequest is the URL builder for the API and Feed requests.
 * Its Builder creates the objects for all API and Feed requests
 * and this class will generate the correct URI for the call to the webservice.
 * </p>
 * 
 */
public class IxnoniaRequest {
	private static final String TAG = IxnoniaRequest.class.getSimpleName();
	
	/**
	 * Path segment placed after the base URL. MOBILE is null, and toString writes no module
	 * segment at all for a null module.
	 */
	public interface Module {
		public static final String MOBILE = null;
		public static final String API = "api";
		public static final String FEEDBACK = "m";
		public static final String ANDROID = "android";
		public static final String USAGE = "usage";
		public static final String LOG = "log";
	}
		
	/**
	 * Version path segment. NO_VERSION (0), or any value not above it, adds no segment; MANAGER1
	 * is written as "1.0"; every other positive value is written as its number.
	 */
	public interface Versions {
		public static final int NO_VERSION = 0;
		public static final int FEEDS2 = 2;
		public static final int FEEDS3 = 3;
		public static final int NOTIFICATION = 1;
		public static final int MANAGER1 = 1000;
		
	}

	/**
	 * Final path segment. Entries containing %s are templates, and toString appends the action
	 * unchanged, so the placeholder has to be filled before the action reaches the Builder.
	 * toString compares the action against AGENCIES, ANNOUNCEMENTS, FEEDBACK and ARRIVALS to pick
	 * extra or renamed query keys.
	 */
	public interface Actions {
		public static final String AGENCIES = "agencies";
		public static final String AGENCIES_DEVICE_ASSIGNMENT = "agencies/%s/device_assign";
		public static final String AGENCIES_ROUTES = "agencies/%s/routes";
		public static final String AGENCIES_VEHICLES = "agencies/%s/vehicles";
		public static final String AGENCIES_VEHICLES_STATUS = "agencies/%s/vehicle_statuses";

		public static final String ROUTES = "routes";		
		public static final String VEHICLES_STATUS = "vehicle_statuses";
		public static final String ROUTE_STATUSES = "route_statuses";
		public static final String SEGMENTS = "segments";		
		public static final String ANNOUNCEMENTS = "announcements";
		public static final String USER_AGENCIES = "user/agencies";
		public static final String FEEDBACK = "appuser-feedback";
		public static final String ARRIVALS = "arrivals";
		/**
		 * Null, so toString adds no action segment for it.
		 */
		public static final String TRAVELER_LOG = null;

		public static final String REGISTER_STOP_ALERT = "arrival/register";
		public static final String CANCEL_STOP_ALERT = "arrival/cancel";
		public static final String TOKEN_AUTH = "token-auth";	
	}
	
	/**
	 * Query-string keys. ROUTE_IDS and STOP_IDS are each used by both a list parameter and a
	 * single-id parameter, so the single id, which toString writes later, replaces the list value
	 * under the same key.
	 */
	public interface Args {
		public static final String MOBILE_ONLY = "mobile_only";
		public static final String AGENCIES = "agencies";
		public static final String ROUTES = "routes";
		public static final String VEHICLES = "vehicles";
		public static final String ROUTE_IDS = "route_id";
		public static final String VEHICLE_IDS = "vehicle_id";
		public static final String STOP_IDS = "stop_id";
		public static final String INCLUDE_SEGMENTS = "include_segments";
		public static final String INCLUDE_CONTENTS = "contents";
		public static final String INCLUDE_ARRIVALS = "include_arrivals";
		public static final String ROUTE_STOPS = "route_stops";
		public static final String INCLUDE_STOPS = "include_stops";
		public static final String FEEDBACK_ORG = "org";
		public static final String FEEDBACK_TYPE = "type";
		public static final String FEEDBACK_COMMENTS = "comments";
		public static final String FEEDBACK_OS = "os";
		public static final String FEEDBACK_MODEL = "model";
		public static final String FEEDBACK_VERSION = "ver";
		public static final String FEEDBACK_EMAIL = "email";
		public static final String REGISTRATION_ID = "registration_id";
		public static final String MINUTES = "minutes";
		public static final String REQUEST_ID = "request_id";
		public static final String AUTH_LOGIN_NAME = "username";
		public static final String AUTH_LOGIN_PASS = "password";
	}
	
	private final String baseUrl;
	private final String module;
	private final int version;
	private final String action;
	private final boolean mobileOnly;
	private final ArrayList<String> agencyList;
	private final ArrayList<Integer> vehicleList;
	private final ArrayList<Integer> routeList;
	private final ArrayList<Integer> stopList;
	private final String favoriteArrivals;
	private final boolean secure;
	private final boolean includeContent;
	private final boolean includeSegments;
	private final boolean includeStops;
	private final boolean includeArrivals;
	private final String feedbackOrg;
	private final String feedbackType;
	private final String feedbackComment;
	private final String feedbackOs;
	private final String feedbackModel;
	private final String feedbackVersion;
	private final String feedbackEmail;
	private final int stopId;
	private final int routeId;
	private final String registrationId;
	private final String requestId;
	private final int alertTime;
	
	/**
	 * Copies the builder's values. The list fields are the same ArrayList objects the Builder
	 * holds, so adding to them through the Builder after build also changes this request's URL.
	 */
	private IxnoniaRequest(Builder b) {
		this.baseUrl = b.baseUrl;
		this.module = b.module;
		this.version = b.version;
		this.action = b.action;
		this.mobileOnly = b.mobileOnly;
		this.agencyList = b.agencyList;
		this.vehicleList = b.vehicleList;
		this.routeList = b.routeList;
		this.stopList = b.stopList;
		this.favoriteArrivals = b.favoriteArrivals;
		this.secure = b.secure;
		this.includeContent = b.includeContent;
		this.includeSegments = b.includeSegments;
		this.includeStops = b.includeStops;
		this.includeArrivals = b.includeArrivals;
		this.feedbackOrg = b.feedbackOrg;
		this.feedbackType = b.feedbackType;
		this.feedbackComment = b.feedbackComment;
		this.feedbackOs = b.feedbackOs;
		this.feedbackModel = b.feedbackModel;
		this.feedbackVersion = b.feedbackVersion;
		this.feedbackEmail = b.feedbackEmail;
		this.stopId = b.stopId;
		this.routeId = b.routId;
		this.registrationId = b.registrationId;
		this.requestId = b.requestId;
		this.alertTime = b.alertTime;
	}
	
	/**
	 * Collects parameters with chainable setters. The four constructor arguments are fixed;
	 * everything else starts as an empty list, false, null or -1, and most of these defaults add
	 * no query argument.
	 */
	public static class Builder {
		private final String baseUrl;
		private final String module;
		private final int version;
		private final String action;
 		private boolean mobileOnly = false;
		private ArrayList<String> agencyList = new ArrayList<String>();
		private ArrayList<Integer> routeList = new ArrayList<Integer>();
		private ArrayList<Integer> vehicleList = new ArrayList<Integer>();
		private ArrayList<Integer> stopList = new ArrayList<Integer>();
		private String favoriteArrivals = null;
		private boolean secure = false;
		private boolean includeContent = false;
		private boolean includeSegments = false;
		private boolean includeStops = false;
		private boolean includeArrivals = false;
		private String feedbackOrg = null;
		private String feedbackType = null;
		private String feedbackComment = null;
		private String feedbackOs = null;
		private String feedbackModel = null;
		private String feedbackVersion = null;
		private String feedbackEmail = null;  
		/**
		 * -1 marks routId, stopId and alertTime as unset. toString writes them only when they are
		 * greater than -1, so 0 is sent as a real value.
		 */
		private int routId = -1;
		private int stopId = -1;
		private String registrationId = null;
		private String requestId = null;
		private int alertTime = -1;
		
		public Builder(String baseUrl, String module, int version, String action) {
			this.baseUrl = baseUrl;
			this.module = module;
			this.version = version;
			this.action = action;
		}
		
		public IxnoniaRequest build() {
			return new IxnoniaRequest(this);
		}

		public String getBaseUrl() {
			return baseUrl;
		}

		public String getModule() {
			return module;
		}

		public int getVersion() {
			return version;
		}

		public String getAction() {
			return action;
		}

		public boolean isMobileOnly() {
			return mobileOnly;
		}
		
		public Builder setMobileOnly(boolean mobileOnly) {
			this.mobileOnly = mobileOnly;
			return this;
		}
		
		public ArrayList<Integer> getRouteList() {
			return routeList;
		}
		
		public Builder setRouteList(ArrayList<Integer> routeList) {
			this.routeList = routeList;
			return this;
		}
		
		public ArrayList<Integer> getVehicleList() {
			return vehicleList;
		}
		
		public Builder setVehicleList(ArrayList<Integer> vehicleList) {
			this.vehicleList = vehicleList;
			return this;
		}

		public ArrayList<String> getAgencyList() {
			return agencyList;
		}

		public Builder setAgencyList(ArrayList<String> agencyList) {
			this.agencyList = agencyList;
			return this;
		}
		
		/**
		 * Appends to whichever list is current, including one passed to setAgencyList, so that
		 * caller's list is changed too.
		 */
		public Builder addAgencySlug(String agencySlug) {
			this.agencyList.add(agencySlug);
			return this;
		}

		public boolean isIncludeSegments() {
			return includeSegments;
		}

		public Builder setIncludeSegments(boolean includeSegments) {
			this.includeSegments = includeSegments;
			return this;
		}
		
		public boolean isIncludeContent() {
			return includeContent;
		}

		/**
		 * setIncludeContent and setIncludeContents write the same field, and isIncludeContent and
		 * isContentsIncluded both read it. It only affects the announcements action.
		 */
		public Builder setIncludeContent(boolean includeContent) {
			this.includeContent = includeContent;
			return this;
		}

		public boolean isIncludeStops() {
			return includeStops;
		}

		public Builder setIncludeStops(boolean includeStops) {
			this.includeStops = includeStops;
			return this;
		}

		public boolean isSecure() {
			return secure;
		}

		public Builder setSecure(boolean secure) {
			this.secure = secure;
			return this;
		}
		
		public boolean isContentsIncluded() {
			return includeContent;
		}
		
		public Builder setIncludeContents(boolean contents) {
			includeContent = contents;
			return this;
		}
		
		public boolean isIncludeArrivals() {
			return includeArrivals;
		}

		public Builder setIncludeArrivals(boolean includeArrivals) {
			this.includeArrivals = includeArrivals;
			return this;
		}

		public ArrayList<Integer> getStopList() {
			return stopList;
		}

		public Builder setStopList(ArrayList<Integer> stopList) {
			this.stopList = stopList;
			return this;
		}

		public String getFeedbackOrg() {
			return feedbackOrg;
		}
		
		public String getFeedbackType() {
			return feedbackType;
		}
		
		public String getFeedbackComment() {
			return feedbackComment;
		}

		public String getFeedbackOs() {
			return feedbackOs;
		}

		public String getFeedbackModel() {
			return feedbackModel;
		}

		public String getFeedbackVersion() {
			return feedbackVersion;
		}

		public String getFeedbackEmail() {
			return feedbackEmail;
		}
		
		public String getFavoriteArrivals() {
			return favoriteArrivals;
		}
		
		public Builder setFavoriteArrivals(String favoriteArrivals) {
			this.favoriteArrivals = favoriteArrivals;
			return this;
		}
		
		public Builder setFeedbackOrg(String org) {
			this.feedbackOrg = org;
			return this;
		}

		public Builder setFeedbackType(String type) {
			this.feedbackType = type;
			return this;
		}
		
		public Builder setFeedbackComment(String comment) {
			this.feedbackComment = comment;
			return this;
		}

		public Builder setFeedbackOs(String os) {
			this.feedbackOs = os;
			return this;
		}

		public Builder setFeedbackModel(String model) {
			this.feedbackModel = model;
			return this;
		}

		public Builder setFeedbackVersion(String version) {
			this.feedbackVersion = version;
			return this;
		}

		public Builder setFeedbackEmail(String email) {
			this.feedbackEmail = email;
			return this;
		}

		public Builder setStopId(int stopId) {
			this.stopId  = stopId;
			return this;
		}

		public Builder setRoutId(int routId) {
			this.routId  = routId;
			return this;
		}
		
		public String getRegistraionId() {
			return this.registrationId;
		}
		
		public Builder setRegistrationId(String regId) {
			this.registrationId = regId;
			return this;
		}

		public int getAlertTime() {
			return this.alertTime;
		}
		
		public Builder setAlertTime(int alertTime) {
			this.alertTime = alertTime;
			return this;
		}
		
		public String getRequestId() {
			return this.requestId;
		}
		
		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}
	} // end class Builder

	/**
	 * Parses toString's output. On a URISyntaxException the error is only logged at debug level
	 * and null is returned, so callers need a null check.
	 */
	public URI toURI() {
		URI url = null;
		try {
			url = new URI(this.toString());
		} catch (URISyntaxException e) {
			Log.d(TAG,"Feed Request to URI failed:  "+ e.toString());
		}
		return url;
	}
	
	@Override
	public String toString() {
		StringBuilder url = new StringBuilder(baseUrl + "/");
		
		// The slash after the module is added only if a version or an action follows, so a
		// module-only request ends without a trailing slash.
		if (module != null) {
			url.append(module);
			if ((version > Versions.NO_VERSION) || (action != null)) {
				url.append("/");
			}
		}
		
		// MANAGER1 (1000) is written as the literal segment "1.0/" instead of its number.
		if (version > Versions.NO_VERSION) {
			if (version == Versions.MANAGER1) {
				url.append("1.0/");
			} else {
				url.append(version).append("/");
			}

		}
		
		url.insert(0, (secure ? "https" : "http") + "://");
		HashMap<String, String> args = new HashMap<String, String>();
		
		// Action-specific arguments. The agencies action always sends mobile_only, and
		// announcements always sends contents, each as "true" or "false", even when the setter was
		// never called.
		if (action != null) {
			url.append(action);
			if (action.compareTo(Actions.AGENCIES) == 0) {
				args.put(Args.MOBILE_ONLY, (mobileOnly ? "true" : "false"));
			}
			
			if (action.compareTo(Actions.ANNOUNCEMENTS) == 0) {
				args.put(Args.INCLUDE_CONTENTS, (includeContent ? "true" : "false"));
			}

			// Comments, email, OS and model are URL-encoded as UTF-8 and added only when non-null;
			// org, type and version are put as they are. The UnsupportedEncodingException branch
			// only prints a stack trace, and UTF-8 is a charset every Java platform must support.
			if (action.compareTo(Actions.FEEDBACK) == 0) {
				args.put(Args.FEEDBACK_ORG, feedbackOrg);
				args.put(Args.FEEDBACK_TYPE, feedbackType);

				try {
					if (feedbackComment != null) args.put(Args.FEEDBACK_COMMENTS, URLEncoder.encode(feedbackComment,"UTF-8"));
					if (feedbackEmail != null) args.put(Args.FEEDBACK_EMAIL, URLEncoder.encode(feedbackEmail,"UTF-8"));
					if (feedbackOs != null) args.put(Args.FEEDBACK_OS, URLEncoder.encode(feedbackOs,"UTF-8"));
					if (feedbackModel != null) args.put(Args.FEEDBACK_MODEL, URLEncoder.encode(feedbackModel,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				args.put(Args.FEEDBACK_VERSION, feedbackVersion);
			}
		}
		
		// Non-empty lists are joined with commas by flattenSlugList or flattenIdList. The size
		// checks mean those helpers are never called with an empty list, for which they would
		// return null.
		if (agencyList.size() > 0) {
			args.put(Args.AGENCIES, flattenSlugList(agencyList));		
		}
		
		// For the arrivals action, route and vehicle ids use the route_id and vehicle_id keys;
		// every other action uses routes and vehicles.
		if (routeList.size() > 0) {
			if (action.compareTo(Actions.ARRIVALS) == 0) {
				args.put(Args.ROUTE_IDS, flattenIdList(routeList));
			} else {
				args.put(Args.ROUTES, flattenIdList(routeList));
			}
		}
		
		if (vehicleList.size() > 0) {
			if (action.compareTo(Actions.ARRIVALS) == 0) {
				args.put(Args.VEHICLE_IDS, flattenIdList(vehicleList));
			} else {
				args.put(Args.VEHICLES, flattenIdList(vehicleList));
			}
		}	
		
		if ((stopList != null) && (stopList.size() > 0)) {
			args.put(Args.STOP_IDS, flattenIdList(stopList));
		}

		if (favoriteArrivals != null) {
			args.put(Args.ROUTE_STOPS, favoriteArrivals);
		}
		
		if (includeSegments) {
			args.put(Args.INCLUDE_SEGMENTS, "true");
		}

		if (includeStops) {
			args.put(Args.INCLUDE_STOPS, "true");
		}
		
		if (includeArrivals) {
			args.put(Args.INCLUDE_ARRIVALS, "true");
		}

		// Single ids are put after the lists, so they overwrite a route_id or stop_id taken from a
		// list. Example: stopList [4, 5] with stopId 7 yields stop_id=7.
		if (routeId > -1) {
			args.put(Args.ROUTE_IDS, String.valueOf(routeId));
		}

		if (stopId > -1) {
			args.put(Args.STOP_IDS, String.valueOf(stopId));
		}
		
		if (registrationId != null) {
			args.put(Args.REGISTRATION_ID, registrationId); 
		}
		
		if (alertTime > -1) {
			args.put(Args.MINUTES, String.valueOf(alertTime)); 
		}
		
		if (requestId != null) {
			args.put(Args.REQUEST_ID, requestId); 
		}
		
		// Query order follows HashMap iteration, which is not guaranteed to match the insertion
		// order above. The first pair gets "?" and each later pair gets "&". Values are appended
		// as stored, with no further encoding.
		if (args.size() > 0 ) {
			String argumentString = "";
			
			for (Map.Entry<String, String> mapEntry : args.entrySet()) {
				argumentString+= (argumentString.length() == 0 ? "?" : "&")+
						mapEntry.getKey() +
						"=" +
						mapEntry.getValue(); 
			}

			url.append(argumentString);
		}

		return url.toString();
	}
	
	/**
	 * Joins ids with commas, so [3, 8, 12] becomes "3,8,12". An empty list returns null, and a
	 * null element is written as "null".
	 */
	protected String flattenIdList(List<Integer> idList) {
		String idStringList = null;
		
		for (Integer id : idList) { 
			if (idStringList == null) {
				idStringList = String.valueOf(id);
			} else {
				idStringList += "," + id;
			}
		}
		
		return idStringList;
	}
	
	/**
	 * Joins agency slugs the same way, so ["a", "b"] becomes "a,b"; an empty list returns null.
	 */
	protected String flattenSlugList(List<String> slugList) {
		String slugStringList = null;
		
		for (String slug : slugList) { 
			if (slugStringList == null) {
				slugStringList = String.valueOf(slug);
			} else {
				slugStringList += "," + slug;
			}
		}
		
		return slugStringList;
	}
}
