/*
 * Base for the app's Robolectric tests. Before each test it sets up the host through Host.setUp
 * and clears the shared static player, so no test inherits another's MediaPlayer. Its static
 * helpers build activities through their full lifecycle and run work waiting on the main looper,
 * or advance its clock so delayed playback starts. They read list rows by asking the adapter for a
 * fresh view, click rows through the AdapterView so the real item listeners fire, and build the
 * options menu by hand so the search boxes can be driven. addSong inserts a music row so later
 * loads see one more song.
 */
package com.elvimex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;

import device.Host;
import device.MediaProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** The app on this machine's stand-ins, with the sample library, and what its tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    MediaProvider provider;

    @Before
    public void setUpHost() throws IOException {
        provider = Host.setUp(true);
        // MainActivity.mediaPlayer is static and outlives each activity, so it is cleared here;
        // tests that assert null, or compare player instances, then start fresh.
        MainActivity.mediaPlayer = null;
    }

    static void idle() {
        // idle runs every task due now on the main looper; idleFor also moves the clock forward,
        // so posts delayed by up to that many milliseconds run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity launch() {
        // setup() runs create, start, post-create, resume and visible, so the pages and tabs exist
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity launchOnSongs() {
        MainActivity activity = launch();
        // Selecting tab 3 calls onTabSelected, which refreshes the songs; idle lets the work it
        // posts finish.
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        idle();
        return activity;
    }

    static <T extends FragmentActivity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(AdapterView<?> list, int position) {
        // The adapter builds a new row with no recycled view, so the row reflects the adapter's
        // current data rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void click(AdapterView<?> list, int position) {
        // Fires the list's item click listener with that row, passing the position as both
        // position and id.
        list.performItemClick(row(list, position), position, position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static MenuBuilder menu(com.actionbarsherlock.app.SherlockFragmentActivity activity) {
        // The menu is built directly and passed to onCreateOptionsMenu, so the test gets the same
        // items and query listeners the activity wires up.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static SearchView searchBox(MainActivity activity, int item) {
        // On MainActivity, item 0 is the server search box and item 3 the song filter.
        return (SearchView) menu(activity).getItem(item).getActionView();
    }

    static DataSource source(MediaPlayer player) {
        // The data source Robolectric recorded when setDataSource last ran on this player.
        return shadowOf(player).getDataSource();
    }

    void addSong(String title, String album, String path) {
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, title);
        song.put(MediaStore.Audio.Media.ARTIST, "Test Artist");
        song.put(MediaStore.Audio.Media.ALBUM, album);
        song.put(MediaStore.Audio.Media.DATA, path);
        // IS_MUSIC 1 marks the row as music, and every added song gets the same fixed artist.
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        provider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
    }
}
