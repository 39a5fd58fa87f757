package com.elvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvimex.model.NameValue;
import com.elvimex.model.Song;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

/**
 * List adapter for genres. It is typed for Song, but every element must be a NameValue.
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
		NameValue genre = (NameValue) genres.get(position);

		TextView tvName = (TextView) convertView
				.findViewById(R.id.freemusic_tvName);
		// The value is displayed and the name goes into the tag, so a click can recover the genre
		// key.
		tvName.setText(genre.value);
		tvName.setTag(genre.name);

		return convertView;
	}
}
