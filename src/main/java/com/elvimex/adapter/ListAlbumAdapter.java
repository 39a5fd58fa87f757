package com.elvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvimex.MediaUtils;
import com.elvimex.model.Album;
import com.elvimex.model.Song;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

/**
 * List adapter for album rows. It is typed for Song, but every list element must be an Album
 * because getView casts each item to it.
 */
public final class ListAlbumAdapter extends ArrayAdapter<Song> {
	Context context;
	int layoutId;
	public ArrayList albums = null;

	public ListAlbumAdapter(Context context, ArrayList albums) {
		super(context, R.layout.freemusic_list_view_album_item, albums);
		this.context = context;
		layoutId = R.layout.freemusic_list_view_album_item;
		this.albums = albums;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutId, parent, false);
		}
		// An element of any other type throws ClassCastException here.
		Album album = (Album) albums.get(position);

		ImageView ivAlbumArt = (ImageView) convertView
				.findViewById(R.id.freemusic_ivAlbumArt);
		String imageUrl = album.albumArt;
		// The default icon is used when the art URL is null or empty, with a recycled row's art
		// cleared off it.
		if (imageUrl != null && !imageUrl.equals("")) {
			ivAlbumArt.setImageBitmap(MediaUtils.loadAlbumArt(context, imageUrl));
		} else {
			ivAlbumArt.setImageDrawable(null);
			ivAlbumArt.setBackgroundResource(R.drawable.default_icon);
		}

		TextView tvAlbumName = (TextView) convertView
				.findViewById(R.id.freemusic_tvAlbumName);
		tvAlbumName.setText(album.name);
		// The album id is kept in the tag for later lookup.
		tvAlbumName.setTag(album.id);

		TextView tvAlbumNum = (TextView) convertView
				.findViewById(R.id.freemusic_tvAlbumNum);
		// The second line shows the songCount field.
		tvAlbumNum.setText(album.songCount);

		return convertView;
	}
}
