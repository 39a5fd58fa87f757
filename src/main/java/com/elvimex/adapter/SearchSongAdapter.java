/*
 * Renders search results as rows showing each track's name, artist and licence. Every list element
 * must be a Track even though the adapter is typed for Song. A download icon appears only for
 * downloadable tracks, and clicking it hands the track's name, stream URL and redirect flag to
 * MediaUtils.download.
 */
package com.elvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvimex.MediaUtils;
import com.elvimex.model.Track;
import com.elvimex.model.Song;
import com.elvimex.fragments.SearchTabFragment;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

public final class SearchSongAdapter extends ArrayAdapter<Song> {
	Context context;
	int layoutId;
	public ArrayList songs = null;
	SearchTabFragment listener;

	public SearchSongAdapter(SearchTabFragment listener, Context context,
			ArrayList songs) {
		super(context, R.layout.freemusic_list_view_search_song_item, songs);
		this.context = context;
		layoutId = R.layout.freemusic_list_view_search_song_item;
		this.songs = songs;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutId, parent, false);
		}
		final Track track = (Track) songs.get(position);

		TextView songNameView = (TextView) convertView
				.findViewById(R.id.freemusic_tvSongName);
		songNameView.setText(track.getTrackName());
		// The stream URL goes into the tag, so a row click can read it back from the name view.
		songNameView.setTag(track.getStreamUrl());

		TextView tvArtist = (TextView) convertView
				.findViewById(R.id.freemusic_tvArtist);
		tvArtist.setText(track.getArtistName());

		TextView tvLicence = (TextView) convertView
				.findViewById(R.id.freemusic_tvLicence);

		String licence = track.getLicence();
		// An empty licence is shown as "Licence: unknow"; getLicence must not return null, since
		// equals is called on its result.
		licence = licence.equals("") ? "unknow" : licence;
		tvLicence.setText("Licence: " + licence);

		if (track.isDownloadable()) {
			ImageView ivDownload = (ImageView) convertView
					.findViewById(R.id.freemusic_ivDownload);
			ivDownload.setVisibility(ImageView.VISIBLE);
			// The listener captures this binding's final track and is set again on every bind, so
			// a recycled row never downloads an earlier track.
			ivDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MediaUtils
							.download(context, track.getTrackName(), track
									.getStreamUrl(), track.isRedirect());
				}
			});
		} else {
			ImageView ivDownload = (ImageView) convertView
					.findViewById(R.id.freemusic_ivDownload);
			// INVISIBLE rather than GONE keeps the icon's space, so rows lay out the same whether
			// or not a track can be downloaded.
			ivDownload.setVisibility(ImageView.INVISIBLE);
		}
		return convertView;
	}
}
