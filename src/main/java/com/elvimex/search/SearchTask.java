/*
 * Runs one track search on a background thread and hands the result to a SearchCallback on the
 * main thread. The constructor stores the keyword, context and listener and creates an empty list.
 * doInBackground builds the request address, reads the JSON reply and adds a Track for each usable
 * element. onPostExecute marks the task done and, unless cancelled is set, passes the list to the
 * listener. Because fetchTracks catches every failure, a failed request or parse reaches the
 * listener as an empty list rather than an error.
 */
package com.elvimex.search;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.elvimex.MainActivity;
import com.elvimex.model.Track;
import com.elvimex.config.ApiConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchTask extends AsyncTask<Void, Void, Void> {

	String keyword;
	SearchCallback listener;
	List<Track> tracks;
	Context context;
	public boolean done;
	
	/**
	 * Checked only in onPostExecute: setting it true suppresses the callback but does not stop a
	 * request already running.
	 */
	boolean cancelled=false;
	
	@Override
	protected final void onPreExecute() {
	    super.onPreExecute();
	}

	@Override
	protected final Void doInBackground(Void... arg0) {
		return fetchTracks();
	}


	@Override
	protected final void onPostExecute(Void result) {
		done = true;
		if(!cancelled)
		{
            listener.onTracksLoaded(tracks);
            super.onPostExecute(result);
		}
	}

	/**
    Create a new SearchTask. The callback listener will be notified when the list of tracks is built from JSON.
	*/
	public SearchTask(Context context, SearchCallback listener, String keyword) {
		this.keyword = keyword;
		this.context = context;
		this.tracks = new ArrayList<Track>();
		this.listener = listener;
	}

	private Void fetchTracks(){
		// A system property with this name replaces the configured search address.
		String url = System.getProperty("elvimex.search.url", ApiConfig.searchUrl);

		try {
			// The keyword is URL-encoded, so "daft punk" goes in as "daft+punk".
			url = url.replace("#keyword#", URLEncoder.encode(keyword, "UTF-8"));
			// getCountryCode must run before city and region are read, because on the first call
			// it is the lookup that fills them.
			url += ApiConfig.getCountryCode();
			url += "&consumer_key=" + context.getPackageName();
			url += "&city=" + ApiConfig.city;
			url += "&region=" + ApiConfig.region;
			url += "&language=" + Locale.getDefault().toString();
			url += "&appversion=" + getVersionCode(context);
			url += "&simcountrycode=" + MainActivity.simCountryCode;
			
			
		    TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
		        public final X509Certificate[] getAcceptedIssuers() {
		            return null;
		        }
		        public final void checkClientTrusted(X509Certificate[] certs, String authType) {
		        }
		        public final void checkServerTrusted(X509Certificate[] certs, String authType) {
		        }
		    }
		    };

		    // The all-trusting trust manager, for this connection alone
		    SSLContext sc = SSLContext.getInstance("TLS");
		    sc.init(null, trustAllCerts, new SecureRandom());

		    // Create all-trusting host name verifier
		    HostnameVerifier allHostsValid = new HostnameVerifier() {
		        public final boolean verify(String hostname, SSLSession session) {
		            return true;
		        }
		    };

			String result = "";
			
			URL javaUrl = new URL(url);
			URLConnection conn = javaUrl.openConnection();
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
				((HttpsURLConnection) conn).setHostnameVerifier(allHostsValid);
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			String line;
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			isr.close();
			is.close();
			
			JSONArray array = new JSONArray(result);
			
			// Each element is parsed in its own try, so one lacking name, artist_name, stream,
			// image, downloadable or licence is skipped alone: three elements with the second
			// missing licence yield two tracks.
			for (int i = 0; i < array.length(); i++) {
				try{
					Track track = new Track();
					JSONObject obj = array.getJSONObject(i);
					track.setTrackName(obj.getString("name"));
					track.setArtistName(obj.getString("artist_name"));
					track.setStreamUrl(obj.getString("stream"));
					track.setImageUrl(obj.getString("image"));
					track.setDownloadable(obj.getBoolean("downloadable"));
					track.setLicence(obj.getString("licence"));
					// A missing redirect key is tolerated here; the track keeps its default and is
					// still added.
					try{
					  boolean redirect = obj.getBoolean("redirect");
					  if (redirect)
					  	track.enableRedirect();
					}catch(Exception e){
						e.printStackTrace();
					}
					tracks.add(track);
				}catch(Exception e){
                    e.printStackTrace();
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
		
	}
	
	/**
	 * Returns 0 when the package info lookup fails.
	 */
	private static int getVersionCode(Context context) {
		int v = 0;
	    try {
	        v = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
	    } catch (PackageManager.NameNotFoundException e){}
		
	    return v;
	}
	
}
