/*
 * Binds a list of ValuePair items to grid cells. Each cell shows the pair's key as the artist name
 * and its value as the album-count text, over a fixed default background. A cell is inflated only
 * when no recycled view is passed in.
 */
package com.elvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvimex.model.ValuePair;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

public final class GridArtistAdapter extends BaseAdapter {

	private Context context;
	ArrayList artists;
	int layoutId;

	public GridArtistAdapter(Context context, ArrayList artist) {
		this.context = context;
		layoutId = R.layout.freemusic_grid_view_artist_item;
		this.artists = artist;
	}

	@Override
	public int getCount() {
		return artists.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers can't look items
		// up through the adapter and must index the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The context must be an Activity or this cast fails; passing false inflates with the
			// parent's layout params but leaves attaching the cell to the grid.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutId, parent, false);
		}

		ValuePair artist = (ValuePair) artists.get(position);
		RelativeLayout ivArtist;
		TextView artistName, albumNum;

		ivArtist = (RelativeLayout) convertView
				.findViewById(R.id.freemusic_rlAritst);
		artistName = (TextView) convertView
				.findViewById(R.id.freemusic_tvArtistName);
		albumNum = (TextView) convertView
				.findViewById(R.id.freemusic_tvAlbumNum);
		// Every cell gets the same default icon; no per-artist image is loaded.
		ivArtist.setBackgroundResource(R.drawable.default_icon);
		artistName.setText(artist.key);
		albumNum.setText(artist.value);
		return convertView;
	}
}
