/*
 * Shows the tracks of one genre or one album in a list and plays them through a SongsMediaPanel.
 * onCreate reads which screen opened it from the "Activity" extra: for a genre it queries
 * MediaStore directly, loading albums first for their art, and for an album it filters the songs
 * already held in MainActivity.allSongs. The chosen list goes both to the panel and to a
 * SongAdapter, and a tap hands the row's position, title, album and URL to the panel. If
 * MainActivity's player is already playing, the panel is filled from MainActivity's current-song
 * fields.
 */
package com.elvimex;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elvimex.adapter.SongAdapter;
import com.elvimex.model.Album;
import com.elvimex.model.Song;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

public class SongsActivity extends SherlockFragmentActivity {

	/**
	 * Copied from intent extras in onCreate; albumId is compared with Song.albumId as text, and
	 * genresId must parse as a long.
	 */
	String activityName, albumId, genresId;
	/**
	 * Receives the same track list the adapter shows, so a row position is also an index into
	 * player.tracks.
	 */
	public SongsMediaPanel player;
	ListView listView;
	ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freemusic_genres_songs_activity);

		activityName = getIntent().getStringExtra("Activity");
		albumId = getIntent().getStringExtra("AlbumID");
		genresId = getIntent().getStringExtra("GenresID");
		String genresName = getIntent().getStringExtra("GenresName");

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_back);

		// activityName must not be null, since equals is called on it.
		if (activityName.equals("FragmentGenresTab")) {
			actionBar.setTitle(genresName);
		}

		if (activityName.equals("FragmentArtistAlbumsTab") || activityName.equals("FragmentAlbumsTab")) {
			String albumName = getIntent().getStringExtra("AlbumName");
			actionBar.setTitle(albumName);
		}

		listView = (ListView) findViewById(R.id.freemusic_lvList);
		player = new SongsMediaPanel(SongsActivity.this);
		// Stays null when the extra names neither a genre screen nor an album screen, and that
		// null is then given to the panel and the adapter.
		ArrayList<Song> tracks = null;

		// For a genre, all albums are loaded first so that each genre track can carry its album
		// art.
		if (activityName.equals("FragmentGenresTab")) {
			ArrayList<Album> albums = new ArrayList<Album>();
			ContentResolver cr = getContentResolver();
			String[] projection_albums = new String[] { BaseColumns._ID,
					MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM_ART,
					MediaStore.Audio.Albums.NUMBER_OF_SONGS };
			String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
			Cursor cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection_albums, null, null, sortOrder);
			while (cursor.moveToNext()) {
				// This local albumId hides the field of the same name inside the loop;
				// getAlbumSongs still reads the field.
				Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
				String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
				String albumArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
				String albumArt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
				Long albumSongCount = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
				// The album id is stored as decimal text, because findAlbumArt parses it back
				// with Long.parseLong.
				albums.add(new Album(albumId + "", albumName, albumArtist, albumArt, albumSongCount + " song(s)"));
			}
			cursor.close();

			tracks = new ArrayList<Song>();
			// The members URI of the genre on external storage, e.g. genresId "5" gives genre 5; a
			// non-numeric id throws here and is not caught.
			Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genresId));
			projection_albums = new String[] { BaseColumns._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
					MediaStore.Audio.Media.DURATION };
			// The projection variable is reused for track columns; with no selection and no sort,
			// every member is listed in provider order.
			cursor = cr.query(uri, projection_albums, null, null, null);
			while (cursor.moveToNext()) {
				Long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				String songArtist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String songAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				String songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				String songURL = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
				int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				// Gives the genre track the art from the album list built above, or "" when its
				// album is not in it.
				String albumArt = findAlbumArt(albums, albumId);
				tracks.add(new Song(songId + "", songArtist, songAlbum, songTitle, songURL, albumId + "", duration + "", albumArt));
			}
			cursor.close();
		}

		// Album views query nothing. They filter MainActivity.allSongs, so the list is empty until
		// LoadSongsTask has filled it.
		if (activityName.equals("FragmentArtistAlbumsTab") || activityName.equals("FragmentAlbumsTab")) {
			tracks = getAlbumSongs();
		}

		player.tracks = tracks;
		SongAdapter songAdapter = new SongAdapter(this, tracks);
		listView.setAdapter(songAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
				// Reads the tapped row: the title from its text, the URL from the tag on the same
				// view and the album from the second text view; the tag must be set or toString
				// throws.
				TextView songNameView = (TextView) v.findViewById(R.id.freemusic_tvSongName);
				TextView albumView = (TextView) v.findViewById(R.id.freemusic_tvAlbum);
				String songName = songNameView.getText().toString();
				String songURL = songNameView.getTag().toString();
				String albumName = albumView.getText().toString();
				// position matches the index in player.tracks because the adapter and the panel
				// hold the same list.
				player.playSong(position, songName, albumName, songURL);
			}
		});

		// Restores the panel for a song already playing: title, artist, art when a path is set,
		// enabled seek bar, progress updates and the pause image on the play button.
		if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
			player.songNameView.setText(MainActivity.currentTitle);
			player.artistView.setText(MainActivity.currentArtist);
			// Null or empty art paths are skipped so loadAlbumArt is only called with a path.
			if (MainActivity.currentAlbumArt != null && !MainActivity.currentAlbumArt.equals("")) {
				Bitmap bitmap = MediaUtils.loadAlbumArt(SongsActivity.this, MainActivity.currentAlbumArt);
				player.albumArtView.setImageBitmap(bitmap);
			}
			player.seekBar.setEnabled(true);
			player.scheduleProgressUpdate();
			player.playButton.setBackgroundResource(R.drawable.bt_playback_pause);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Items are addressed by position, so this depends on the order in R.menu.menu: positions
		// 1, 4 and 5 are shown, 0, 2 and 3 hidden.
		menu.getItem(0).setVisible(false);
		menu.getItem(1).setVisible(true);
		menu.getItem(2).setVisible(false);
		menu.getItem(3).setVisible(false);
		menu.getItem(4).setVisible(true);
		menu.getItem(5).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set to true for each item handled here; anything else goes to the superclass.
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon, shown as a back arrow by onCreate, closes this screen.
			finish();
			flag = true;
			break;

		case R.id.freemusic_mnuShowHideMedia:
			// GONE, unlike INVISIBLE, also frees the layout space the panel took.
			if (player.playerLayout.getVisibility() == View.VISIBLE) {
				player.playerLayout.setVisibility(View.GONE);
			} else {
				player.playerLayout.setVisibility(View.VISIBLE);
			}
			flag = true;
			break;

		case R.id.freemusic_mnuSettings:
			// Consumed without any action.
			flag = true;
			break;

		case R.id.freemusic_mnuRate:
			flag = true;
			// Opens the store page for this app's own package; when no app handles the market
			// link, the error is logged, not thrown.
			Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Log.e("onOptionsItemSelected", e.toString());
			}
			break;

		case R.id.freemusic_mnuShare:
			flag = true;
			Intent share = new Intent(Intent.ACTION_SEND);
			// The share text is a string resource parsed as HTML and offered through the system
			// chooser.
			share.setType("text/html");
			share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.freemusic_extra_text_share)));
			startActivity(Intent.createChooser(share, "Share using"));
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Finds the album by linear scan and returns the first match's art, or "" when none matches.
	 * Every id must parse as a long.
	 */
	private static String findAlbumArt(ArrayList<Album> albums, long albumId) {
		for (int i = 0; i < albums.size(); i++) {
			Album tb = albums.get(i);
			// A non-numeric album id throws NumberFormatException here, and onCreate does not
			// catch it.
			if (Long.parseLong(tb.id) == albumId) {
				return tb.albumArt;
			}
		}
		return "";
	}

	private ArrayList<Song> getAlbumSongs() {
		ArrayList<Song> albumSongs = new ArrayList<Song>();
		// Keeps songs whose albumId text equals the field, e.g. field "7" keeps songs with albumId
		// "7"; a null field matches nothing.
		for (int index = 0; index < MainActivity.allSongs.size(); index++) {
			Song s = (Song) MainActivity.allSongs.get(index);
			if (s.albumId.equals(albumId)) {
				albumSongs.add(s);
			}
		}
		return albumSongs;
	}
}
