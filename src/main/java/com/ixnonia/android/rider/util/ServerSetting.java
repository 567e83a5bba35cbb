package com.ixnonia.android.rider.util;

/**
 * The one setting that points the app at another server for all of its hosts: the system
 * property rider.server, such as http://127.0.0.1:8080. Unset, each host is the one the code
 * gives; set, https://HOST/prefix becomes http://127.0.0.1:8080/HOST/prefix.
 */
public final class ServerSetting {

    public static final String PROPERTY = "rider.server";

    private ServerSetting() {}

    public static String endpoint(String url) {
        String server = System.getProperty(PROPERTY);
        // An empty property counts as unset.
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Everything after the first :// is appended, so a server value ending in a slash gives a
        // double slash.
        return server + "/" + url.substring(url.indexOf("://") + 3);
    }
}
