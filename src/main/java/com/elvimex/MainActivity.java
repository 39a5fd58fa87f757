/*
 * Main screen with five pages, each paired with an action-bar tab, above a bottom player panel.
 * Static fields hold the player and library state that other screens read. Two search boxes in the
 * options menu drive the pages: item 0 sends a server search whose results go to page 0, and item
 * 3 filters the songs on page 3. Tab selection moves the pager, and a swipe selects the tab.
 * Visiting the songs tab refreshes it, which picks up songs loaded after launch. The menu also
 * toggles the panel, opens the store page and shares a text.
 */
package com.elvimex;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.elvimex.adapter.FivePagePagerAdapter;
import com.elvimex.analytics.Analytics;
import com.elvimex.fragments.AlbumsTabFragment;
import com.elvimex.fragments.ArtistsTabFragment;
import com.elvimex.fragments.GenresTabFragment;
import com.elvimex.fragments.SearchTabFragment;
import com.elvimex.fragments.SongsTabFragment;
import com.elvimex.model.Song;
import com.elvimex.search.SearchTask;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

/**
 * Main screen: five tabs (search, artists, albums, songs, genres) over a pager, and the bottom
 * player panel. The static fields are the state that every screen shares.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Shared by every screen's panel; the tests reset it to null and expect it to stay null until
	 * a song is first chosen.
	 */
	public static MediaPlayer mediaPlayer;
	public static MusicPlayerPanel player;
	/** The device's songs, filled by LoadSongsTask */
	public static ArrayList<Song> allSongs = new ArrayList<Song>();
	public static String currentTitle = "";
	public static String currentArtist = "";
	public static String currentAlbumArt = "";
	/**
	 * Filled in onCreate from the SIM; Android gives an empty string when no SIM country is known.
	 */
	public static String simCountryCode = "";
	public static Analytics analytics = new Analytics();

	/**
	 * Index of the selected tab, set by onTabSelected: it becomes 0 when a search is submitted and
	 * 3 while the filter box is used.
	 */
	public int currentTab;
	/**
	 * A new dialog is shown on each search submit; it is kept in this field so it can be dismissed
	 * once the search ends.
	 */
	public ProgressDialog progressDialog;
	ViewPager viewPager;
	ActionBar actionBar;
	/**
	 * Kept so the menu's search box can hand the query to this page; the songs page below is kept
	 * so it can be refreshed and filtered.
	 */
	SearchTabFragment searchTab;
	SongsTabFragment songsTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freemusic_pager_activity);
		// The panel looks its views up before the pages add views with the same ids.
		player = new MusicPlayerPanel(this);
		simCountryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
		// Starts the analytics session on each launch; the launch test expects its start line to
		// be the first tracking line sent.
		Analytics.startSession();

		searchTab = new SearchTabFragment();
		songsTab = new SongsTabFragment("MainActivity", "");
		// This order fixes the indexes used in the rest of the class: 0 search, 1 artists, 2
		// albums, 3 songs, 4 genres.
		ArrayList fragments = new ArrayList();
		fragments.add(searchTab);
		fragments.add(new ArtistsTabFragment());
		fragments.add(new AlbumsTabFragment());
		fragments.add(songsTab);
		fragments.add(new GenresTabFragment());

		viewPager = (ViewPager) findViewById(R.id.freemusic_vpPager);
		// All pages stay alive, so the songs page loads the library at launch.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new FivePagePagerAdapter(getSupportFragmentManager(), fragments));
		// Swipes select the matching tab, and onTabSelected then moves the pager to the page it
		// already shows, which ends the round trip.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int[] titles = { R.string.freemusic_tab_search, R.string.freemusic_tab_artists, R.string.freemusic_tab_albums,
				R.string.freemusic_tab_songs, R.string.freemusic_tab_genres };
		// Tabs are added in the same order as the pages. The first add selects tab 0, which is why
		// the pager is set up before this loop.
		for (int title : titles) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		currentTab = tab.getPosition();
		viewPager.setCurrentItem(currentTab);
		// Each visit to the songs tab refreshes the list. A song added and loaded after launch
		// only appears once the tab is selected.
		if (currentTab == 3) {
			songsTab.refreshSongs();
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		// Item 2 of the menu resource stays hidden on this screen; the test checks it by position.
		menu.getItem(2).setVisible(false);
		((SearchView) menu.getItem(0).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {
				progressDialog = ProgressDialog.show(MainActivity.this, "", "Searching...", true);
				new SearchTask(MainActivity.this, searchTab, text).execute();
				actionBar.setSelectedNavigationItem(0);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				return false;
			}
		});
		((SearchView) menu.getItem(3).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String text) {
				return onQueryTextChange(text);
			}

			@Override
			public boolean onQueryTextChange(String text) {
				actionBar.setSelectedNavigationItem(3);
				songsTab.filterSongs(text);
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.freemusic_mnuShowHideMedia:
			// Toggles the panel between VISIBLE and GONE. Any state other than VISIBLE, including
			// INVISIBLE, becomes VISIBLE.
			player.playerLayout.setVisibility(player.playerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return true;

		case R.id.freemusic_mnuRate:
			try {
				// Opens the store page for this package. If no app handles market: links, the
				// error is only logged and the item still counts as handled.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				Log.e("onOptionsItemSelected", e.toString());
			}
			return true;

		case R.id.freemusic_mnuShare:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/html");
			// The share text is a string resource parsed as HTML and sent through a chooser titled
			// "Share using".
			share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.freemusic_extra_text_share)));
			startActivity(Intent.createChooser(share, "Share using"));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
