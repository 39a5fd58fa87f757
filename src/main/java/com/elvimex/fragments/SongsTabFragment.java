/*
 * Shows a song list filled according to the screen that created the fragment, and plays the tapped
 * song. origin chooses the source. "MainActivity" starts LoadSongsTask and copies the shared
 * allSongs list. "ArtistsActivity" keeps only songs by artistName and hands them to that
 * activity's player. Any other value leaves the list empty. refreshSongs and filterSongs later
 * replace the adapter's contents from allSongs. Taps pass position, title, album and path to the
 * player that matches the origin.
 */
package com.elvimex.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvimex.ArtistsActivity;
import com.elvimex.LoadSongsTask;
import com.elvimex.MainActivity;
import com.elvimex.adapter.SongAdapter;
import com.elvimex.model.Song;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public final class SongsTabFragment extends SherlockFragment {
	/**
	 * Both fields default to the empty string, so equals checks on them work when the fragment is
	 * built without arguments.
	 */
	String origin = "";
	String artistName = "";
	ListView listView;
	
	/**
	 * The framework uses this constructor on re-creation. origin and artistName then come back
	 * from the arguments in onCreateView.
	 */
	public SongsTabFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public SongsTabFragment(final String origin, final String artistName) {
		super();
		this.origin = origin;
		this.artistName = artistName;
		final Bundle args = new Bundle();
		args.putString("Origin", origin);
		args.putString("Artist", artistName);
		setArguments(args);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.freemusic_fragment_songs_tab, container, false);
		listView = (ListView)rootView.findViewById(R.id.freemusic_lvList);
		// Reading the arguments first lets a re-created fragment regain origin and artistName.
		if (getArguments() != null) {
			origin = getArguments().getString("Origin");
			artistName = getArguments().getString("Artist");
		}
		try {
			final ArrayList tmpList;
			if (origin.equals("MainActivity")) {
				// The task is started before the copy below is made, so the copy holds whatever
				// allSongs contains at this moment; refreshSongs can reload the list later.
				new LoadSongsTask(getActivity()).execute();
				// clone makes a shallow copy: a new list object that holds the same Song
				// instances.
				tmpList = (MainActivity.allSongs == null) ? new ArrayList() : (ArrayList)MainActivity.allSongs.clone();
				// The player's library list and the list given to the adapter start as the same
				// object.
				MainActivity.player.libraryTracks = tmpList;
			}
			else if (origin.equals("ArtistsActivity")) {
				final ArrayList filteredSongs = filterByArtist(MainActivity.allSongs);
				tmpList = filteredSongs;
				((ArtistsActivity)getActivity()).player.tracks = filteredSongs;
			}
			else {
				tmpList = new ArrayList();
			}
			final SongAdapter listSongAdapter = new SongAdapter(getActivity(), tmpList);
			listView.setAdapter(listSongAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					final TextView tvSongName = (TextView)view.findViewById(R.id.freemusic_tvSongName);
					final TextView tvSongAlbum = (TextView)view.findViewById(R.id.freemusic_tvAlbum);
					final String current = tvSongName.getText().toString();
					final String songPath = tvSongName.getTag().toString();
					final String albumName = tvSongAlbum.getText().toString();
					if (origin.equals("MainActivity")) {
						// Type 3 marks playback from the library list; the search tab uses 0.
						MainActivity.player.playlistType = 3;
						MainActivity.player.playSong(position, current, albumName, songPath);
					}
					else {
						((ArtistsActivity)getActivity()).player.playSong(position, current, albumName, songPath);
					}
				}
			});
		} catch (Exception ex) {
			
		}
		return rootView;
	}
	
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	/**
	 * Does nothing until both allSongs and the list view exist. Otherwise it replaces the
	 * adapter's songs with a fresh copy of allSongs.
	 */
	public final void refreshSongs() {
		try {
			if ((MainActivity.allSongs != null) && (listView != null)) {
				final ArrayList tmpList = (ArrayList)MainActivity.allSongs.clone();
				final SongAdapter adapter = (SongAdapter)listView.getAdapter();
				adapter.songs.clear();
				adapter.songs.addAll(tmpList);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			
		}
	}
	
	private ArrayList filterByArtist(final ArrayList songs) {
		final ArrayList tmpList = new ArrayList();
		for (int i = 0; i < songs.size(); i++) {
			final Song song = (Song)songs.get(i);
			// Exact, case-sensitive match on the artist field.
			if (song.artist.equals(artistName)) {
				tmpList.add(song);
			}
		}
		return tmpList;
	}
	
	/**
	 * Searches the whole of allSongs, not the artist-filtered list. Blank or spaces-only text
	 * restores every song.
	 */
	public final void filterSongs(final String text) {
		if (listView != null) {
			final ArrayList tmp = new ArrayList();
			if (text.trim().equals("")) {
				final SongAdapter adapter = (SongAdapter)listView.getAdapter();
				final ArrayList copy = MainActivity.allSongs;
				adapter.clear();
				adapter.addAll(copy);
				adapter.notifyDataSetChanged();
			}
			else {
				final SongAdapter adapter = (SongAdapter)listView.getAdapter();
				final ArrayList copy = MainActivity.allSongs;
				for (int i = 0; i < copy.size(); i++) {
					final Song song = (Song)copy.get(i);
					// Case-insensitive substring match on the title, so "love" matches "Lovely
					// Day".
					if (song.title.toLowerCase().contains(text.toLowerCase())) {
						tmp.add(song);
					}
				}
				adapter.clear();
				adapter.addAll(tmp);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
