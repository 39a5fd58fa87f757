/*
 * Sends one log line as a GET request on a background thread. The caller must call setData before
 * execute, because doInBackground reads that field. The line is URL-encoded and appended as the
 * last query value. Every failure is printed and swallowed, so the task always finishes with a
 * null result.
 */
package com.elvimex.analytics;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

final class LogTask extends AsyncTask<String, Void, String> {
	/**
	 * Starts empty, so a task executed without setData sends an empty value.
	 */
	String data = "";

	@Override
	protected final void onPreExecute() {

	}

	@Override
	protected final String doInBackground(String... params) {
		return sendLog();
	}

	@Override
	protected final void onPostExecute(String result) {}

	final void setData(String d) {
		this.data = d;
	}

	private String sendLog() {
		try {
			// Encoding in UTF-8 turns spaces into "+" and separators such as ";" into "%3B", so
			// the whole line fits in one query parameter.
			data = URLEncoder.encode(data, "UTF-8");
			String url = decodeBase64("aHR0cHM6Ly8xNjIuMTQ0LjEyOC4yNDg6ODQ0");
			url += decodeBase64("My9tdXNpYy90cmFja2luZ19yNWxpc3Rlbi5qc3A/ZGF0YT0=");
			// A system property with this name replaces the whole base address; the encoded data
			// is still appended to whichever value wins.
			url = System.getProperty("elvimex.tracking.url", url);
			url += data;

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

                String response = "";

                final URL logUrl = new URL(url);
                final URLConnection logConnection = logUrl.openConnection();
                if (logConnection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) logConnection).setSSLSocketFactory(sc.getSocketFactory());
                    ((HttpsURLConnection) logConnection).setHostnameVerifier(allHostsValid);
                }

				// Each limit is 10 seconds, so an unreachable host ends the task with an exception
				// instead of blocking its thread.
				logConnection.setConnectTimeout(10000);
                logConnection.setReadTimeout(10000);

                // Opening the input stream is what sends the request; the reply is then read line
                // by line and joined without line breaks.
                final InputStream logInputStream = logConnection.getInputStream();
				final InputStreamReader logInputStreamReader = new InputStreamReader(logInputStream, "UTF-8");
				final BufferedReader logBufferedReader = new BufferedReader(logInputStreamReader);
				String line;

				while ((line = logBufferedReader.readLine()) != null) {
					response += line;
				}

				logInputStreamReader.close();
				logInputStream.close();
		} catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Returns an empty string instead of throwing when the text cannot be decoded.
	 */
	private static String decodeBase64(String text) {
		String base64Decoded = "";
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			base64Decoded = new String(data, "UTF-8");
		} catch (Exception e) {
		}
		return base64Decoded;
	}
}
