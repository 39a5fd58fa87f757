/*
 * Asks the system DownloadManager to save a remote file as an .mp3 in a public external folder,
 * doing the work off the UI thread as an AsyncTask. The constructor fills the fields,
 * doInBackground calls download, which may first follow redirects by hand and then enqueues the
 * request. publishProgress carries a message back to onProgressUpdate, which shows it as a toast
 * on the UI thread.
 */
package com.elvimex;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.elvimex.listenmusic.R;

import java.io.IOException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

final class DownloadTask extends AsyncTask<Object, Object, Object> {
	Context context;
	/**
	 * Each task keeps its own setting.
	 */
	public boolean resolveRedirects = false;
	private String url = "";
	String fileName = "";

	@Override
	protected final Object doInBackground(Object[] params) {
		return download();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		// Runs on the UI thread; values[0] is the message string that download passes to
		// publishProgress.
		Toast.makeText(context, (String) values[0], Toast.LENGTH_LONG).show();
	}

	public DownloadTask(Context context, boolean resolveRedirects, String remoteUrl, String fileName) {
		this.context = context;
		this.resolveRedirects = resolveRedirects;
		this.url = remoteUrl;
		this.fileName = fileName;
	}

	/**
	 * Returns true whether or not a download was enqueued, since failures are only printed.
	 */
	private Boolean download() {

		// Starts as url and, when redirects are resolved, ends as the last link reached.
		String nextLink = url;
		// Follow up to 5 redirects manually to find the final download link
		if (resolveRedirects) {
			for (int loop = 0; loop < 5; loop++) {
				try {
					String escapedLink = nextLink.replace(" ", "%20");
					HttpParams params = new BasicHttpParams();
					// With automatic redirects off, the 301 or 302 response and its Location
					// header come back to this loop.
					HttpClientParams.setRedirecting(params, false);
					HttpClient httpclient = new DefaultHttpClient(params);
					HttpGet httpget = new HttpGet(escapedLink);
					HttpContext localContext = new BasicHttpContext();
					HttpResponse response = httpclient.execute(httpget, localContext);
					httpclient.getConnectionManager().shutdown();
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY || response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
						Header[] headers = response.getHeaders("Location");
						if (headers.length > 0) {
							// When several Location headers are present, the last one is used. A relative
							// one is resolved against the link that was asked for.
							Header last = headers[headers.length - 1];
							nextLink = new URL(new URL(escapedLink), last.getValue()).toString();
						} else {
							nextLink = null;
						}
					} else {
						// Any other status, including 200, ends the loop through the catch below,
						// leaving nextLink at the link that gave that status.
						throw new IOException(response.getStatusLine().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}

		try {
			// Below API 14 nothing is enqueued and no toast is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(nextLink);
				Request request = new Request(uri);
				// Wi-Fi or mobile data but not roaming; the file is saved under the folder named
				// by the string resource as fileName plus ".mp3", so "Song" becomes "Song.mp3".
				request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
						.setTitle(fileName).setDescription(fileName)
						.setDestinationInExternalPublicDir(context.getResources().getText(R.string.freemusic_download_folder) + "/", fileName + ".mp3");
				downloadManager.enqueue(request);
				String msg = "Downloading Song to SDcard" + context.getResources().getText(R.string.freemusic_download_folder);
				publishProgress(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
