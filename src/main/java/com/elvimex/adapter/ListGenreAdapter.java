package com.elvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvimex.model.Genre;
import com.elvimex.model.Song;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

/**
 * List adapter for genres. It is typed for Song, but every element must be a Genre.
 */
public final class ListGenreAdapter extends ArrayAdapter<Song> {
	Context context;
	int layoutId;
	public ArrayList genres = null;

	public ListGenreAdapter(Context context, ArrayList arrayList) {
		super(context, R.layout.freemusic_list_view_genres_item, arrayList);
		this.context = context;
		layoutId = R.layout.freemusic_list_view_genres_item;
		genres = arrayList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					layoutId, parent, false);
		}
		Genre genre = (Genre) genres.get(position);

		TextView tvName = (TextView) convertView
				.findViewById(R.id.freemusic_tvName);
		// The name is displayed and the id goes into the tag, so a click can recover the genre
		// key.
		tvName.setText(genre.name);
		tvName.setTag(genre.id);

		return convertView;
	}
}
