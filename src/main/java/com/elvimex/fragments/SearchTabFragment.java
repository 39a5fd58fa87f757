/*
 * Shows search results and plays the tapped one through the shared player held by MainActivity.
 * The list starts from the player's stored results. onTracksLoaded refreshes it by keeping only
 * tracks that have a stream URL, replacing the adapter's songs, saving them on the player and
 * dismissing the activity's progress dialog. A tap packs position, title and stream URL into a
 * Vector, and the handler later unpacks it and calls playSong.
 */
package com.elvimex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvimex.MainActivity;
import com.elvimex.adapter.SearchSongAdapter;
import com.elvimex.model.Track;
import com.elvimex.search.SearchCallback;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class SearchTabFragment extends SherlockFragment implements SearchCallback {
	ListView listView;
	/**
	 * Set from getActivity in onCreateView, so the host must be MainActivity. onTracksLoaded uses
	 * it to reach the progress dialog.
	 */
	public MainActivity mainActivity;
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.freemusic_fragment_search_tab, container, false);
		listView = (ListView)rootView.findViewById(R.id.freemusic_lvList);
		mainActivity = (MainActivity)getActivity();
		// Reuses the player's last results so they survive re-creating the view. If there is no
		// player or no results yet, an empty list is used.
		final ArrayList tmpList = (MainActivity.player != null) ?
			((MainActivity.player.searchTracks == null) ?  new ArrayList() : MainActivity.player.searchTracks) :
			new ArrayList();
		final SearchSongAdapter adapter = new SearchSongAdapter(this, getActivity(), tmpList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				final TextView tvSongName = (TextView)view.findViewById(R.id.freemusic_tvSongName);
				final String current = tvSongName.getText().toString();
				
				final String streamUrl = tvSongName.getTag().toString();
				
				// The handler reads index 0 as the position, 1 as the title and 2 as the URL, so
				// this insertion order must stay the same.
				final Vector tappedSong = new Vector();
				tappedSong.add(position);
				tappedSong.add(current);
				tappedSong.add(streamUrl);
				
				// Hand the tapped item to the handler after a short delay
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					// run fires 2000 ms after the tap. Rather than playing directly, it sends the
					// Vector as a message to the same handler.
					final Message msg = new Message();
					msg.obj = tappedSong;
					handler.sendMessage(msg);
				  }
				}, 2000);
			}
		});
		return rootView;
	}
	
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	@Override
	public final void onTracksLoaded(final List<Track> tracks) {
		// Tracks without a stream URL are dropped; of five tracks where two lack a URL, three are
		// shown. A null list clears the results.
		final ArrayList tmpTracks = new ArrayList();
		if (tracks != null) {
			for (Track track : tracks) {
				if (track.getStreamUrl() != null) {
					tmpTracks.add(track);
				}
			}
		}
		final SearchSongAdapter adapter = (SearchSongAdapter)listView.getAdapter();
		adapter.songs.clear();
		adapter.songs.addAll(tmpTracks);
		adapter.notifyDataSetChanged();
		// Storing the filtered list on the player lets the next onCreateView show it again.
		MainActivity.player.searchTracks = tmpTracks;
		mainActivity.progressDialog.dismiss();
	}
	
	Handler handler = new Handler(){
	  @Override
	  public void handleMessage(Message msg) {
		final Vector tappedSong = (Vector)msg.obj;
		// The position was boxed as an Integer when stored and is turned back into an int through
		// its text.
		final int position = Integer.valueOf(tappedSong.elementAt(0).toString());
		final String current = (String)tappedSong.elementAt(1);
		final String streamUrl = (String)tappedSong.elementAt(2);
		try {
			// Type 0 is set before playing; the songs tab uses 3 for the library list.
			MainActivity.player.playlistType = 0;
			MainActivity.player.playSong(position, current, "<unknown>", streamUrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	  }
	};
}
