/*
 * Shows every album in the device's external audio store as a grid and opens SongsActivity for the
 * tapped album. onCreateView inflates the layout, loads the album rows once through loadAlbums,
 * wraps them in GridAlbumAdapter and installs a click listener. The listener reads the album ID
 * back from the tag of the tapped cell's album-name view. It passes that ID, the visible name and
 * a marker naming this tab to SongsActivity as intent extras. onSaveInstanceState sets the
 * user-visible hint back to true after the base class stores its state.
 */
package com.elvimex.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvimex.SongsActivity;
import com.elvimex.adapter.GridAlbumAdapter;
import com.elvimex.model.Album;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

public final class AlbumsTabFragment extends SherlockFragment {
	GridView gridView;
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.freemusic_fragment_albums_tab, container, false);
		gridView = (GridView)rootView.findViewById(R.id.freemusic_gvList);
		// The query runs synchronously inside onCreateView, so the grid is built from a complete
		// list before the view is returned.
		final ArrayList albums = loadAlbums();
		final GridAlbumAdapter gridAlbumAdapter = new GridAlbumAdapter(getActivity(), albums);
		gridView.setAdapter(gridAlbumAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				final TextView tvAlbumName = (TextView)view.findViewById(R.id.freemusic_tvAlbumName);
				// The cast assumes the tag on the album-name view is a String holding the album
				// ID; a tag of any other type would throw ClassCastException here.
				final String ID = (String)tvAlbumName.getTag();
				final Intent intent = new Intent(getActivity(), SongsActivity.class);
				// The artist-albums tab sends the same AlbumID and AlbumName keys; only this
				// marker value differs.
				intent.putExtra("Activity", "FragmentAlbumsTab");
				intent.putExtra("AlbumID", ID);
				intent.putExtra("AlbumName", tvAlbumName.getText().toString());
				startActivity(intent);
			}
		});
		return rootView;
	}
	
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	/**
	 * Builds one Album per album row. The ID is passed as a decimal string and the track count
	 * as text, so 12 tracks gives "12 song(s)". If anything throws, the rows read so far are
	 * returned and the error is only printed.
	 */
	private ArrayList loadAlbums() {
		final ArrayList list = new ArrayList();
		final String[] projections = { BaseColumns._ID, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM_ART, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS };
		// Rows come back sorted by album name, ascending. If query returns null, the first
		// getColumnIndexOrThrow throws NullPointerException, and the catch returns the empty list.
		final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projections, null, null, "album ASC");
		try {
			// getColumnIndexOrThrow throws IllegalArgumentException for a column that is not in
			// the result, which reaches the catch before any row is read.
			final int ID = cursor.getColumnIndexOrThrow(BaseColumns._ID);
			final int ALBUM_NAME = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM);
			final int ARTIST_NAME = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST);
			final int ALBUM_PATH = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART);
			final int NUMBER_OF_SONGS = cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS);
			while (cursor.moveToNext()) {
				final long albumID = cursor.getLong(ID);
				final String album = cursor.getString(ALBUM_NAME);
				final String artist = cursor.getString(ARTIST_NAME);
				final String albumPath = cursor.getString(ALBUM_PATH);
				final long numberOfSongs = cursor.getLong(NUMBER_OF_SONGS);
				final Album obj = new Album(""+albumID, album, artist, albumPath, numberOfSongs+" song(s)");
				list.add(obj);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
}
