/*
 * Builds the song list in two MediaStore queries: queryAlbums reads every album with its art path,
 * then querySongs reads each track flagged as music and looks up its art by album id through
 * findAlbumArt. onPreExecute and onPostExecute show and dismiss a progress dialog on the UI
 * thread, but only when showProgress is set, which the constructor leaves false. Failures inside
 * either query are printed and the list built up to that point is returned.
 */
package com.elvimex;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.elvimex.model.Album;
import com.elvimex.model.Song;

import java.util.ArrayList;

/**
 * Loads every external music track from MediaStore into MainActivity.allSongs on a background
 * thread.
 */
public final class LoadSongsTask extends AsyncTask<Object, Object, Object> {
	Context context;
	/**
	 * Decides both whether the dialog is made and whether it is dismissed; the two checks must
	 * agree, because dismiss uses the dialog made in onPreExecute.
	 */
	boolean showProgress;
	/**
	 * Stays null unless onPreExecute created it.
	 */
	public ProgressDialog progressDialog;

	@Override
	protected final Object doInBackground(Object[] params) {
		// Albums are queried before songs so that each song can be given its album art. The
		// playlist is replaced from the background thread.
		MainActivity.allSongs = querySongs(queryAlbums());
		// The result is unused; the work is the replacement of MainActivity.allSongs.
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (showProgress) {
			progressDialog.dismiss();
		}
	}

	public LoadSongsTask(Context context) {
		this.context = context;
		// No dialog by default; a caller wanting one sets showProgress before the task is
		// executed.
		this.showProgress = false;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading offline songs...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private ArrayList<Album> queryAlbums() {
		ContentResolver cr = context.getContentResolver();
		ArrayList<Album> albums = new ArrayList<Album>();

		String[] projection = new String[] { BaseColumns._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.AlbumColumns.ALBUM_ART, MediaStore.Audio.Albums.NUMBER_OF_SONGS, };
		String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
		// Sorted by album name; the order does not affect art lookup, which matches by id.
		Cursor cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

		try {
			while (cursor.moveToNext()) {
				Long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
				String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
				String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
				String album_art = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
				Long numsongs = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
				// Id and count become text, e.g. id 7 with 12 songs gives an Album with id "7" and
				// "12 song(s)"; findAlbumArt parses the id back.
				Album t = new Album(id + "", name, artist, album_art, numsongs + " song(s)");
				albums.add(t);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return albums;
	}

	private ArrayList<Song> querySongs(ArrayList<Album> albums) {
		ArrayList<Song> tracks = new ArrayList<Song>();
		ContentResolver cr = context.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Only rows with IS_MUSIC equal to 1 are read, leaving out audio not flagged as music.
		String selectionString = MediaStore.Audio.Media.IS_MUSIC + "=1";
		String[] projection_albums = new String[] { BaseColumns._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.DURATION };
		// No sort order, so tracks arrive in whatever order the provider returns.
		Cursor cursor = cr.query(uri, projection_albums, selectionString, null, null);

		try {
			while (cursor.moveToNext()) {
				Long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				String songArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String songAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				String songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				// DATA holds the file path, which is stored as the song's URL.
				String songURL = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				// MediaStore duration is in milliseconds and is stored as text.
				int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// A linear scan per track, so the cost grows with tracks times albums; a track
				// whose album is not found gets "".
				String albumArt = findAlbumArt(albums, albumId);
				tracks.add(new Song(songId + "", songArtist, songAlbum, songTitle, songURL, albumId + "", duration + "", albumArt));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tracks;
	}

	/**
	 * Returns the art of the first album whose parsed id equals albumId, or "" when none matches.
	 * Every id must parse as a long.
	 */
	private static String findAlbumArt(ArrayList<Album> albums, long albumId) {
		for (int i = 0; i < albums.size(); i++) {
			Album tb = albums.get(i);
			// A non-numeric id throws NumberFormatException here, which in querySongs ends the
			// whole loop through its catch.
			if (Long.parseLong(tb.id) == albumId) {
				return tb.albumArt;
			}
		}
		return "";
	}
}
