/*
 * Gathers session, location and device details into static fields and sends them as text log
 * lines. startSession stamps a session id and starts a LocationTask. That task fills the country
 * and city, then calls logDeviceInfo on its background thread to send the start line. logAction
 * sends one line per action, tagged with the current session id, which is empty if no session has
 * started. Each line goes out through its own LogTask.
 */
package com.elvimex.analytics;

import java.util.Locale;

public final class Analytics {

	public static String sessionId = "";
	public static  String countryCode = "";
	public static  String city = "";
	public static  String locale = "";
	public static  String deviceModel = "";
	public static  String osVersion = "";
	
	public final static void startSession() {
		Analytics.sessionId = String.valueOf(System.currentTimeMillis());
		final LocationTask locationTask = new LocationTask();
		locationTask.execute();
	}

	public final static void logDeviceInfo() {
		Analytics.locale = Locale.getDefault().toString();
		Analytics.deviceModel = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		// The match is case-sensitive: manufacturer "samsung" with model "SM-G960F" gives "Samsung
		// SM-G960F", while "HTC" with "HTC One" keeps just "HTC One".
		if (model.startsWith(Analytics.deviceModel)) {
			Analytics.deviceModel = capitalize(model);
		} else {
			Analytics.deviceModel = capitalize(Analytics.deviceModel) + " " + model;
		}
		Analytics.osVersion = "Android SDK: " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")";
		final String data = "start: " + Analytics.sessionId + " ; " + Analytics.countryCode + " ;" + Analytics.city + " ; " + Analytics.locale + " ;" + Analytics.deviceModel + " ; " + Analytics.osVersion;
		final LogTask logTask = new LogTask();
		logTask.setData(data);
		logTask.execute();
	}
	
	public final static void logAction(String type, String param) {
		final String data = "sess: " + Analytics.sessionId + " action: " + type + " input: " + param;
		final LogTask logTask = new LogTask();
		logTask.setData(data);
		logTask.execute();
	}
	
    private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
}
