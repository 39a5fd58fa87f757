/*
 * Lists every genre in the external audio store and opens SongsActivity for the tapped genre.
 * loadGenres reads the name and ID of each genre row into Genre objects, and ListGenreAdapter
 * displays them. The click listener sends the ID from the name view's tag under "GenresID" and the
 * visible name under "GenresName", with "FragmentGenresTab" as the "Activity" marker.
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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvimex.SongsActivity;
import com.elvimex.adapter.ListGenreAdapter;
import com.elvimex.model.Genre;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

public final class GenresTabFragment extends SherlockFragment {
	ListView listView;
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.freemusic_fragment_genres_tab, container, false);
		listView = (ListView)rootView.findViewById(R.id.freemusic_lvList);
		final ArrayList genres = loadGenres();
		final ListGenreAdapter listGenreAdapter = new ListGenreAdapter(getActivity(), genres);
		listView.setAdapter(listGenreAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				final TextView tvName = (TextView)view.findViewById(R.id.freemusic_tvName);
				final String strGenre = tvName.getText().toString();
				final String ID = (String)tvName.getTag();
				final Intent intent = new Intent(getActivity(), SongsActivity.class);
				intent.putExtra("Activity", "FragmentGenresTab");
				intent.putExtra("GenresID", ID);
				intent.putExtra("GenresName", strGenre);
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
	
	private ArrayList loadGenres() {
		final ArrayList list = new ArrayList();
		try {
			final String[] projections = { MediaStore.Audio.GenresColumns.NAME, BaseColumns._ID };
			// No selection and no sort order are given, so rows arrive in the provider's default
			// order.
			final Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projections, null, null, null);
			// moveToFirst returns false on an empty cursor, so the do-while body never runs and
			// the list stays empty.
			if (cursor.moveToFirst()) {
				do {
					// Column indexes are looked up again for every row. A missing column throws
					// and ends the read with the genres gathered so far.
					final String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME));
					final String t = cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
					// The ID is read as text and parsed, so "7" becomes 7 and then "7" again. A
					// non-numeric value throws NumberFormatException and stops the loop.
					final long ID = Long.parseLong(t);
					final Genre obj = new Genre(ID+"", name);
					list.add(obj);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}
}
