/*
 * Shows songs as rows with album art, title and album name. Tapping a row's right-hand area opens
 * a popup menu that can set the song as the ringtone or add it to favorites. Opening the menu
 * stores that row's song in selectedSong, and onMenuItemClick reads it from there, so a menu click
 * acts on the song whose menu was shown last.
 */
package com.elvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elvimex.MediaUtils;
import com.elvimex.model.Song;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

public final class SongAdapter extends ArrayAdapter<Song> implements
		PopupMenu.OnMenuItemClickListener {
	Context context;
	int layoutId;
	public ArrayList<Song> songs = null;
	/**
	 * showPopupMenu sets this and onMenuItemClick reads it; it stays null until a menu has been
	 * shown.
	 */
	private Song selectedSong;

	public SongAdapter(Context context, ArrayList songs) {
		super(context, R.layout.freemusic_list_view_song_item, songs);
		this.context = context;
		layoutId = R.layout.freemusic_list_view_song_item;
		this.songs = songs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutId, parent, false);
		}
		final Song song = songs.get(position);

		ImageView ivAlbumArt = (ImageView) convertView
				.findViewById(R.id.freemusic_ivAlbumArt);
		// The default icon is used when there is no image URL, with a recycled row's art cleared off
		// it.
		String imageUrl = song.albumArt;
		if (imageUrl != null && !imageUrl.equals("")) {
			ivAlbumArt.setImageBitmap(MediaUtils.loadAlbumArt(context, imageUrl));
		} else {
			ivAlbumArt.setImageDrawable(null);
			ivAlbumArt.setBackgroundResource(R.drawable.default_icon);
		}

		TextView tvSongName = (TextView) convertView
				.findViewById(R.id.freemusic_tvSongName);
		tvSongName.setText(song.title);
		// The song URL is stored in the tag, so a click handler can read it back from the title
		// view.
		tvSongName.setTag(song.url);

		// Despite its name, this view shows the song's album rather than its artist.
		TextView tvArtist = (TextView) convertView
				.findViewById(R.id.freemusic_tvAlbum);
		tvArtist.setText(song.album);

		final LinearLayout llRight = (LinearLayout) convertView
				.findViewById(R.id.freemusic_llRight);
		// A new listener is attached on every bind, so a recycled row opens the menu for the song
		// it now shows, anchored at its right-hand area.
		llRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(context, llRight, song);
			}
		});

		return convertView;
	}

	public void showPopupMenu(Context context, View anchor, Song song) {
		this.selectedSong = song;
		PopupMenu popupMenu = new PopupMenu(context, anchor);
		// The adapter handles the menu clicks itself, relying on the selectedSong assigned just
		// above.
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.inflate(R.menu.song_popup_menu);
		popupMenu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Both actions pass the title, artist and url, so the artist field is used here even
		// though the row displays the album.
		case R.id.freemusic_mnuSetDefaultAsRingtone:
			MediaUtils.setAsRingtone(context, selectedSong.title, selectedSong.artist, selectedSong.url);
			result = true;
			break;
		case R.id.freemusic_mnuAddToFavorite:
			MediaUtils.addToFavorites(context, selectedSong.title, selectedSong.artist, selectedSong.url);
			result = true;
			break;

		default:
			// Returning false for any other id reports the click as not handled by this listener.
			result = false;
			break;
		}
		return result;
	}
}
