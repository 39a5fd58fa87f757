/*
 * Drives the main screen end to end. It covers the tabs and session log at launch, the server
 * search with its progress dialog and result rows, delayed streaming of a tapped result, downloads
 * queued through DownloadManager, the songs tab and its filter box, and the options menu. Network
 * tests talk to MusicServer, whose tracking lines record what analytics sent. Row counts come from
 * the sample library (six songs, seven after one is added), so changing that data changes these
 * numbers.
 */
package com.elvimex;

import static device.Host.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.elvimex.analytics.Analytics;
import com.elvimex.config.ApiConfig;
import com.elvimex.listenmusic.R;

import device.MusicServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsFiveTabsAHiddenPanelAndLogsTheSession() throws Exception {
        MusicServer.trackingLines.clear();
        // Reset so a value left by an earlier test does not carry into this launch.
        ApiConfig.countryCode = "";
        MainActivity activity = launch();
        ActionBar bar = activity.getSupportActionBar();
        String[] titles = { "Search", "Artists", "Albums", "Songs", "Genres" };
        assertEquals(titles.length, bar.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], bar.getTabAt(i).getText());
        }
        // The panel starts GONE until something plays or the menu shows it.
        assertEquals(View.GONE, MainActivity.player.playerLayout.getVisibility());
        // the location comes from the locator before the device info goes out
        assertTrue(MusicServer.trackingLines.get(0).startsWith("start: " + Analytics.sessionId + " ; ES ;Valencia ; "));
    }

    @Test
    public void searchShowsTheServersResultsAndDismissesTheDialog() {
        // Saved now so their identity can be checked after the search.
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        MainActivity activity = launch();
        SearchView box = searchBox(activity, 0);
        // Passing true submits, which runs the search listener. The dialog shows at once, and the
        // results arrive only when the looper idles.
        box.setQuery("RAIN", true);
        assertTrue(activity.progressDialog.isShowing());
        idle();
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(0, activity.currentTab);
        AdapterView<?> list = page(activity, 0);
        // The uppercase query still matches three results, so the match ignores case.
        assertEquals(3, list.getCount());
        View first = row(list, 0);
        assertEquals("Rain Dance", text(first, R.id.freemusic_tvSongName));
        assertEquals("Lia Stone", text(first, R.id.freemusic_tvArtist));
        assertEquals("Licence: CC BY 3.0", text(first, R.id.freemusic_tvLicence));
        assertEquals(View.VISIBLE, first.findViewById(R.id.freemusic_ivDownload).getVisibility());
        // an empty licence is labelled "unknow", and a track that can't be downloaded has no icon
        View last = row(list, 2);
        assertEquals("Licence: unknow", text(last, R.id.freemusic_tvLicence));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.freemusic_ivDownload).getVisibility());

        // A query with no results empties the same list: its count drops to 0.
        box.setQuery("no such song", true);
        idle();
        assertEquals(0, list.getCount());
        // the search and the session's log leave the checks of other HTTPS connections as they were
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
        assertSame(sockets, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void tappingAResultPlaysItsStreamAfterTheDelay() throws Exception {
        MainActivity activity = launch();
        searchBox(activity, 0).setQuery("desert", true);
        idle();
        // Tapping a result does not play at once; the player stays null through idle and appears
        // only after the clock moves 2000 ms.
        click(page(activity, 0), 0);
        idle();
        assertNull(MainActivity.mediaPlayer);
        idleFor(2000);
        assertEquals("Desert Wind", MainActivity.player.songNameView.getText().toString());
        assertEquals(View.VISIBLE, MainActivity.player.playerLayout.getVisibility());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // The result streams from the server's /stream/3 address, and the panel becomes visible.
        assertEquals(DataSource.toDataSource(MusicServer.start() + "/stream/3"), source(MainActivity.mediaPlayer));
    }

    @Test
    public void downloadQueuesTheFileAtItsFinalAddress() throws Exception {
        String base = MusicServer.start();
        MainActivity activity = launch();
        searchBox(activity, 0).setQuery("rain", true);
        idle();
        AdapterView<?> list = page(activity, 0);
        // as on a device, the tasks run on a background thread
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Without this executor the download tasks would run on the looper; a real background
        // thread checks that work leaving the main thread still reaches DownloadManager.
        ShadowPausedAsyncTask.overrideExecutor(background);
        row(list, 0).findViewById(R.id.freemusic_ivDownload).performClick();
        row(list, 1).findViewById(R.id.freemusic_ivDownload).performClick();
        // Shutdown lets both queued tasks finish; idle then runs what they posted back to the main
        // looper, including the toast.
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        idle();
        assertEquals("Downloading Song to SDcardListenMusic", ShadowToast.getTextOfLatestToast());

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest plain = shadowOf(downloads.getRequest(0));
        assertEquals(base + "/stream/0", plain.getUri().toString());
        assertEquals("Rain Dance", plain.getTitle());
        // The file is saved under a ListenMusic folder, named by the song title with .mp3 added.
        assertTrue(plain.getDestination().getPath().endsWith("/ListenMusic/Rain Dance.mp3"));
        // the redirected track is queued where its relative redirect leads
        assertEquals(base + "/stream/1", shadowOf(downloads.getRequest(1)).getUri().toString());
        // Each download logs a tracking line with the session id, an empty input and the song
        // title.
        assertTrue(MusicServer.trackingLines.contains("sess: " + Analytics.sessionId + " action: Download input:  song: Rain Dance"));
    }

    @Test
    public void songsTabShowsTheLoadedSongsAndPlaysATappedOneWithItsArt() {
        MainActivity activity = launch();
        // a song that arrives after the tab was built shows once the tab is selected
        addSong("Late Song", "Sunlight", "/sdcard/Music/late.mp3");
        // Reloads the shared song list, which the songs tab reads when it is selected.
        new LoadSongsTask(activity).execute();
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        idle();
        AdapterView<?> list = page(activity, 3);
        // Six sample songs plus the added one make seven.
        assertEquals(7, list.getCount());
        View third = row(list, 2);
        assertEquals("Lovesong", text(third, R.id.freemusic_tvSongName));
        assertEquals("Open Doors", text(third, R.id.freemusic_tvAlbum));

        click(list, 2);
        idle();
        assertEquals("Lovesong", MainActivity.player.songNameView.getText().toString());
        assertEquals(DataSource.toDataSource("/sdcard/Music/lovesong.mp3"), source(MainActivity.mediaPlayer));
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        // Playing a song also loads its album art into the panel.
        assertTrue(((BitmapDrawable) MainActivity.player.albumArtView.getDrawable()).getBitmap() != null);
    }

    @Test
    public void filterBoxNarrowsTheSongsByTitleAndBlankRestoresThem() {
        MainActivity activity = launch();
        SearchView filter = searchBox(activity, 3);
        // Passing false only changes the text, so the change listener alone filters the list and
        // switches to tab 3.
        filter.setQuery("LOVE", false);
        idle();
        assertEquals(3, activity.currentTab);
        AdapterView<?> list = page(activity, 3);
        // The uppercase query matches two titles, so the filter ignores case.
        assertEquals(2, list.getCount());
        assertEquals("Lovesong", text(row(list, 0), R.id.freemusic_tvSongName));
        assertEquals("Summer Love", text(row(list, 1), R.id.freemusic_tvSongName));
        // A blank query restores all six songs, with no idle needed.
        filter.setQuery("  ", false);
        assertEquals(6, list.getCount());
    }

    @Test
    public void optionsMenuTogglesThePanelSharesAndRates() {
        MainActivity activity = launch();
        MenuBuilder menu = menu(activity);
        // Item 2 stays hidden on this screen.
        assertFalse(menu.getItem(2).isVisible());
        View panel = MainActivity.player.playerLayout;
        // Two toggles show the panel, then hide it again as GONE.
        activity.onOptionsItemSelected(menu.findItem(R.id.freemusic_mnuShowHideMedia));
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.onOptionsItemSelected(menu.findItem(R.id.freemusic_mnuShowHideMedia));
        assertEquals(View.GONE, panel.getVisibility());

        activity.onOptionsItemSelected(menu.findItem(R.id.freemusic_mnuShare));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the HTML string resource with its markup stripped.
        assertEquals("Listen to music with Listen Music", share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.freemusic_mnuRate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate link is built from the package name.
        assertEquals("market://details?id=com.elvimex.listenmusic", rate.getDataString());
    }
}
