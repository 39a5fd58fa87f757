/*
 * Runs the country and city lookup off the main thread, then sends the start log line.
 */
package com.elvimex.analytics;

import android.os.AsyncTask;

import com.elvimex.config.ApiConfig;

final class LocationTask extends AsyncTask<String, String, String> {
	@Override
	protected final void onPreExecute() {

	}

	@Override
	protected final String doInBackground(String... params) {
		return getLocation();
	}

	@Override
	protected final void onPostExecute(String result) {}

	private static String getLocation() {
		try {
			Analytics.countryCode = ApiConfig.getCountryCode();
			Analytics.city = ApiConfig.city;
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			// Placed in finally so the start line is sent even when the lookup throws, with
			// whatever location values are set by then.
			Analytics.logDeviceInfo();
		}
		return null;
	}
}
