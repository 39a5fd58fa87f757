/*
 * Tests the bottom player panel on the main screen. Previous and next stop at the ends of the
 * list, and next follows the search results while a result is playing. The old player is released
 * and play waits while the next song prepares. Pause and resume remove and restore the playing
 * notification. A released seek bar jumps to its percent of the song. A song that fails to open
 * hides the panel with a toast. Each test plays by clicking a row and presses panel buttons by
 * view id, idling so the player's callbacks run.
 */
package com.elvimex;

import static device.Host.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.elvimex.listenmusic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

public class PlayerPanelTest extends AppTestBase {

    static String songName() {
        return MainActivity.player.songNameView.getText().toString();
    }

    static void press(MainActivity activity, int button) {
        // Clicks a panel button by id, then idles so the player's callbacks finish.
        activity.findViewById(button).performClick();
        idle();
    }

    @Test
    public void previousAndNextClampAtTheEndsOfTheSongs() {
        MainActivity activity = launchOnSongs();
        click(page(activity, 3), 0);
        // Previous at index 0 stays on the first song.
        press(activity, R.id.freemusic_ivPrev);
        assertEquals("Morning Rain", songName());
        // Five presses move from index 0 to 5, the last of six songs; the sixth press stays at 5.
        for (int i = 0; i < 6; i++) {
            press(activity, R.id.freemusic_ivNext);
        }
        assertEquals("Summer Love", songName());
        assertEquals(5, MainActivity.player.currentIndex);
        assertEquals(DataSource.toDataSource("/sdcard/Music/summer_love.mp3"), source(MainActivity.mediaPlayer));
        // Previous from index 5 loads index 4.
        press(activity, R.id.freemusic_ivPrev);
        assertEquals("Old Road", songName());
    }

    @Test
    public void nextWalksTheSearchResultsWhenOneOfThemPlays() {
        MainActivity activity = launch();
        searchBox(activity, 0).setQuery("rain", true);
        idle();
        click(page(activity, 0), 1);
        // A search result waits 2000 ms before it plays.
        idleFor(2000);
        // the songs tab, filtered down to two songs, plays no part in it
        searchBox(activity, 3).setQuery("LOVE", false);
        // Next from result 1 goes to result 2, and a second next stays there, since there are
        // three results.
        press(activity, R.id.freemusic_ivNext);
        assertEquals("Purple Rain Cover", songName());
        press(activity, R.id.freemusic_ivNext);
        assertEquals("Purple Rain Cover", songName());
        assertEquals(2, MainActivity.player.currentIndex);
    }

    @Test
    public void whileTheNextSongLoadsTheOldPlayerIsReleasedAndTheBarAndPlayWait() {
        MainActivity activity = launchOnSongs();
        click(page(activity, 3), 0);
        idle();
        MediaPlayer first = MainActivity.mediaPlayer;
        SeekBar bar = (SeekBar) activity.findViewById(R.id.freemusic_sbTrackProgress);
        assertTrue(bar.isEnabled());
        // No idle yet: the old player is already released and the bar is disabled while the new
        // one prepares.
        activity.findViewById(R.id.freemusic_ivNext).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(bar.isEnabled());
        // Play pressed during preparation leaves the bar disabled.
        activity.findViewById(R.id.freemusic_ivPlay).performClick();
        assertFalse(bar.isEnabled());
        // Once preparation runs, the new song plays and the bar is enabled again.
        idle();
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertTrue(bar.isEnabled());
    }

    @Test
    public void pauseAndResumeTakeTheNotificationAwayAndBackUntilTheEnd() {
        MainActivity activity = launchOnSongs();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        View play = activity.findViewById(R.id.freemusic_ivPlay);
        // nothing chosen yet: the play button does nothing
        press(activity, R.id.freemusic_ivPlay);
        assertNull(MainActivity.mediaPlayer);

        click(page(activity, 3), 0);
        idle();
        // While playing, notification 1 carries the app title and "Playing" plus the song title,
        // and the button shows pause.
        Notification playing = notifications.getNotification(1);
        assertEquals("Music Downloader", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Playing Morning Rain", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.bt_playback_pause, shadowOf(play.getBackground()).getCreatedFromResId());

        // Pausing cancels the notification and switches the button back to play.
        press(activity, R.id.freemusic_ivPlay);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertNull(notifications.getNotification(1));
        assertEquals(R.drawable.bt_playback_play, shadowOf(play.getBackground()).getCreatedFromResId());

        // Resuming plays again and posts the same notification.
        press(activity, R.id.freemusic_ivPlay);
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        assertEquals("Playing Morning Rain", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The song lasts 3:00, or 180000 ms, so 181000 ms passes its end; completion stops
        // playback, removes the notification and restores the play icon.
        idleFor(181000);
        assertFalse(MainActivity.mediaPlayer.isPlaying());
        assertNull(notifications.getNotification(1));
        assertEquals(R.drawable.bt_playback_play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void releasingTheSeekBarMovesToItsPercentOfTheSong() {
        MainActivity activity = launchOnSongs();
        click(page(activity, 3), 0);
        idle();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.freemusic_sbTrackProgress);
        assertEquals("3:00", ((android.widget.TextView) activity.findViewById(R.id.freemusic_tvTrackDuration)).getText().toString());
        // The bar runs from 0 to 100 as a percent: 50 of 180000 ms is 90000 ms, shown as 1:30.
        // Playback continues after the seek.
        bar.setProgress(50);
        MainActivity.player.onStopTrackingTouch(bar);
        idle();
        assertEquals(90000, MainActivity.mediaPlayer.getCurrentPosition());
        assertEquals("1:30", ((android.widget.TextView) activity.findViewById(R.id.freemusic_tvTrackPosition)).getText().toString());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void aSongThatCannotBeOpenedHidesThePanelWithAToast() {
        addSong("Broken", "Sunlight", "/sdcard/Music/broken.mp3");
        // The added song is seventh (index 6), and opening its file throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/broken.mp3"), new IOException("unreadable"));
        MainActivity activity = launchOnSongs();
        AdapterView<?> list = page(activity, 3);
        // Failing to open the song hides the panel and shows a toast.
        click(list, 6);
        assertEquals(View.GONE, MainActivity.player.playerLayout.getVisibility());
        assertEquals("The song could not be opened", ShadowToast.getTextOfLatestToast());
        // a stream that fails while it loads does the same
        click(list, 0);
        // An error reported while the next song loads has the same result, bringing the toast
        // count to 2.
        shadowOf(MainActivity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(View.GONE, MainActivity.player.playerLayout.getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
