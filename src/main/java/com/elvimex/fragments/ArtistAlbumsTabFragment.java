/*
 * Lists the albums of one artist and opens SongsActivity for the tapped album. The artist name
 * arrives through the constructor or, after re-creation, from the "Artist" argument read at the
 * start of onCreateView. loadArtistAlbums compares that name to each album row's artist. Matching
 * rows become Album objects shown by ListAlbumAdapter in a ListView. Tapping a row sends the album
 * ID from the album-name view's tag, the visible album name and the marker
 * "FragmentArtistAlbumsTab" to SongsActivity.
 */
package com.elvimex.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvimex.SongsActivity;
import com.elvimex.adapter.ListAlbumAdapter;
import com.elvimex.model.Album;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public final class ArtistAlbumsTabFragment extends SherlockFragment {
	/**
	 * This is the filter value for loadArtistAlbums, and it must be set before that method runs;
	 * onCreateView does this by reading the arguments first.
	 */
	String artistName;
	ListView listView;
	
	/**
	 * The framework uses this constructor when it re-creates the fragment. artistName then comes
	 * back from the arguments in onCreateView.
	 */
	public ArtistAlbumsTabFragment() {
		super();
	}
	
	/**
	 * The artist name is kept in the arguments too, so that re-creation keeps it. The lint check
	 * for this constructor is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public ArtistAlbumsTabFragment(final String artistName) {
		super();
		this.artistName = artistName;
		final Bundle args = new Bundle();
		args.putString("Artist", artistName);
		setArguments(args);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.freemusic_fragment_artist_albums_tab, container, false);
		listView = (ListView)rootView.findViewById(R.id.freemusic_lvList);
		// Arguments win over the field, so a constructor-given name and a framework-restored one
		// end up the same. Without arguments the field keeps what the constructor set, which is
		// null for the no-argument constructor.
		if (getArguments() != null) {
			artistName = getArguments().getString("Artist");
		}
		// With a null artistName, artist.equals(null) is false for every row, so the list comes
		// back empty.
		final ArrayList albums = loadArtistAlbums();
		final ListAlbumAdapter listAlbumAdapter = new ListAlbumAdapter(getActivity(), albums);
		listView.setAdapter(listAlbumAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				final TextView tvAlbumName = (TextView)view.findViewById(R.id.freemusic_tvAlbumName);
				final String ID = (String)tvAlbumName.getTag();
				final Intent intent = new Intent(getActivity(), SongsActivity.class);
				// Only this marker differs from the extras the all-albums tab sends; AlbumID and
				// AlbumName use the same keys.
				intent.putExtra("Activity", "FragmentArtistAlbumsTab");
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
	 * Queries every album and filters in memory, not with a selection clause. A row with a null
	 * artist matches no artist.
	 */
	private ArrayList loadArtistAlbums() {
		final ArrayList list = new ArrayList();
		try {
			final String[] projections = { BaseColumns._ID, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM_ART, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS };
			// All album rows are read sorted by album name, so the filtered list keeps that
			// alphabetical order.
			final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projections, null, null, "album ASC");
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
				// The match is exact and case-sensitive. "abba" does not match "ABBA", and leading
				// or trailing spaces count.
				if (artist != null && artist.equals(artistName)) {
					final Album obj = new Album(""+albumID, album, artist, albumPath, numberOfSongs+" song(s)");
					list.add(obj);
				}
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
}
