/*
 * Shows one artist's songs and albums as two swipeable pages, kept in step with two action-bar
 * tabs, above an artist playback panel. Swiping selects the matching tab. Selecting a tab stores
 * its index in displayMode and moves the pager. The back icon in the action bar closes the screen.
 */
package com.elvimex;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.elvimex.adapter.TwoPagePagerAdapter;
import com.elvimex.fragments.ArtistAlbumsTabFragment;
import com.elvimex.fragments.SongsTabFragment;
import com.elvimex.listenmusic.R;

import java.util.ArrayList;

/**
 * One artist, from the "Artist" extra: its songs and its albums in two tabs, over the artist
 * playback panel.
 */
public class ArtistsActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Created in onCreate after the layout is set, with this activity passed in; tests reach the
	 * panel's views and index through this field.
	 */
	public ArtistMediaPanel player;
	/** The tab shown: 0 songs, 1 albums */
	public int displayMode;
	ViewPager viewPager;
	ActionBar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freemusic_pager_activity);
		String artist = getIntent().getStringExtra("Artist");

		actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_back);
		actionBar.setTitle(artist);

		player = new ArtistMediaPanel(this);
		ArrayList fragments = new ArrayList();
		// The page order must match the tab order below (0 songs, 1 albums), because onTabSelected
		// uses the tab position as the page index.
		fragments.add(new SongsTabFragment("ArtistsActivity", artist));
		fragments.add(new ArtistAlbumsTabFragment(artist));
		viewPager = (ViewPager) findViewById(R.id.freemusic_vpPager);
		viewPager.setAdapter(new TwoPagePagerAdapter(getSupportFragmentManager(), fragments));
		// Keeps the selected tab in step with swipes; moving the pager to the page it already
		// shows fires no new page change, so tab and pager calls do not loop.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// The pager must already be set here, because adding the first tab in tab mode selects it
		// and onTabSelected then moves viewPager.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.freemusic_tab_songs).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.freemusic_tab_albums).setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		displayMode = tab.getPosition();
		viewPager.setCurrentItem(displayMode);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon was given the back drawable above, so tapping it ends this screen and
		// returns to the one that opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
