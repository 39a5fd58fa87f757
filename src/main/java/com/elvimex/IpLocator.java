package com.elvimex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL and parses the body as JSON. The stream, the text and the result are static fields
 * shared by every call; calls run one at a time and each starts them afresh.
 */
public final class IpLocator {

	static InputStream inputStream = null;
	static JSONObject jsonObject = null;
	static String jsonText = "";

	public IpLocator() {

	}

	public static synchronized JSONObject getJsonFromUrl(String url) {
		inputStream = null;
		jsonText = "";
		jsonObject = null;
		try {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Only a 10 s connect timeout is set, so a slow body read is not limited here.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

			DefaultHttpClient httpClient = new DefaultHttpClient(params);
			HttpGet httpGet = new HttpGet(url);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// Every line gets "\n" added back, which JSON parsing ignores as whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			jsonText = sb.toString();
		} catch (Exception e) {
			Log.e("JsonParser", "Error converting result " + e.toString());
		}

		// Errors in each step are logged, not thrown, and the method returns whatever jsonObject
		// holds at the end: null when this call failed.
		try {
			jsonObject = new JSONObject(jsonText);
		} catch (JSONException e) {
			Log.e("JsonParser", "Error parsing data " + e.toString());
		}

		return jsonObject;
	}

}
