package com.elvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvimex.MediaUtils;
import com.elvimex.model.Album;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

/**
 * Grid adapter for album cells. Each list element must be an Album, since getView casts every
 * item to that type.
 */
public final class GridAlbumAdapter extends BaseAdapter {

	private Context context;
	ArrayList albums;
	int layoutId;

	public GridAlbumAdapter(Context context, ArrayList albums) {
		this.context = context;
		layoutId = R.layout.freemusic_grid_view_album_item;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation goes through the Activity's layout inflater, so the context must be an
		// Activity. A recycled cell is reused without inflating again.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutId, parent, false);
		}
		Album album = (Album) albums.get(position);
		TextView albumName, artist;
		ImageView ivAlbum;
		albumName = (TextView) convertView
				.findViewById(R.id.freemusic_tvAlbumName);
		artist = (TextView) convertView.findViewById(R.id.freemusic_tvArtist);
		ivAlbum = (ImageView) convertView.findViewById(R.id.freemusic_ivAlbum);
		// The albumArt field is used as the art URL. If it is null or empty, the default icon is set
		// as the background, and a recycled cell's art is cleared off it.
		String imageUrl = album.albumArt;
		if (imageUrl != null && !imageUrl.equals("")) {
			ivAlbum.setImageBitmap(MediaUtils.loadAlbumArt(context, imageUrl));
		} else {
			ivAlbum.setImageDrawable(null);
			ivAlbum.setBackgroundResource(R.drawable.default_icon);
		}

		albumName.setText(album.name);
		// The album id goes into the tag so handlers can read it back from the name view.
		albumName.setTag(album.id);
		artist.setText(album.artist);
		return convertView;
	}
}
