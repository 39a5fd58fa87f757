/*
 * Builds a grid of artists from the external album rows and opens ArtistsActivity for the tapped
 * artist. onCreateView reads every album through loadAlbums, then reduces the rows to one
 * ValuePair per artist, with the artist as key and an album count as text. It uses containsArtist
 * to skip artists already added and countAlbums to tally them. GridArtistAdapter displays the
 * pairs. A tap passes the text of the artist-name view as the "Artist" extra.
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
import com.elvimex.ArtistsActivity;
import com.elvimex.adapter.GridArtistAdapter;
import com.elvimex.model.Album;
import com.elvimex.model.ValuePair;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

/**
 * Grid of the distinct artists found in the album rows, each with how many rows share it.
 * Tapping an entry opens ArtistsActivity.
 */
public final class ArtistsTabFragment extends SherlockFragment {
	GridView gridView;
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.freemusic_fragment_artists_tab, container, false);
		gridView = (GridView)rootView.findViewById(R.id.freemusic_gvList);
		
		final ArrayList albums = loadAlbums();
		// Holds only ValuePair entries. containsArtist casts every element to ValuePair, so
		// anything else added here would throw ClassCastException.
		final ArrayList artists = new ArrayList();
		
		// Entries keep the first-seen order of the album-name sort. Each new value is counted over
		// the whole list, so the work grows with the square of the album count. Three rows with
		// the same artist give one entry, "3 albums"; a single row gives "1 albums".
		for (int i = 0; i < albums.size(); i++) {
			final Album album = (Album)albums.get(i);
			if (!containsArtist(album.artist, artists)) {
				final int countAlbums = countAlbums(album.artist, albums);
				final ValuePair valuePair = new ValuePair(album.artist, countAlbums+" albums");
				artists.add(valuePair);
			}
		}
		
		final GridArtistAdapter gridArtistAdapter = new GridArtistAdapter(getActivity(), artists);
		gridView.setAdapter(gridArtistAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				final TextView tvArtistName = (TextView)view.findViewById(R.id.freemusic_tvArtistName);
				// The extra is the displayed artist name rather than an ID, so ArtistsActivity
				// receives exactly the text the view shows.
				final Intent intent = new Intent(getActivity(), ArtistsActivity.class);
				// The "Artist" key matches the one ArtistAlbumsTabFragment reads from its
				// arguments.
				intent.putExtra("Artist", tvArtistName.getText().toString());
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
	 * Runs the same query and sort as the all-albums tab, but stores the song count as the bare
	 * number, e.g. "12" rather than "12 song(s)". This fragment only reads the artist field of
	 * each Album.
	 */
	private ArrayList loadAlbums() {
		final ArrayList list = new ArrayList();
		try {
			final String[] projections = { BaseColumns._ID, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM_ART, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS };
			// Any exception, including a null cursor or a missing column, ends the read and
			// returns the rows gathered so far.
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
				final Album obj = new Album(albumID+"", album, artist, albumPath, numberOfSongs+"");
				list.add(obj);
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Linear scan of the pairs built so far that stops at the first key equal to artist. With an
	 * empty list it returns false, so the first album row is never skipped.
	 */
	private static boolean containsArtist(final String artist, final ArrayList list) {
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			final ValuePair valuePair = (ValuePair)list.get(i);
			if (valuePair.key.equals(artist)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Counts the rows whose artist equals the given value. The list must hold only Album
	 * objects.
	 */
	private static int countAlbums(final String artist, final ArrayList list) {
		// The row whose artist triggered the count matches itself. For any artist taken from the
		// list, the result is therefore at least 1.
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			final Album album = (Album)list.get(i);
			if (album.artist.equals(artist)) {
				count++;
			}
		}
		return count;
	}
}
