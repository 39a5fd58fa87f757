/*
 * Drives the per-song popup menu and the MediaUtils calls behind it. Setting a ringtone goes
 * through a confirm dialog, and must register the file in the media provider and open the sound
 * settings. Online songs and empty paths are refused. Favourites are kept as a JSON list in shared
 * preferences, where a repeated path is refused.
 */
package com.elvimex;

import static device.Host.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.PopupMenu;

import com.elvimex.listenmusic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class SongMenuTest extends AppTestBase {

    /** Opens the row menu of the first song and picks an item of it */
    static MainActivity pickFromFirstRow(int item) {
        MainActivity activity = launchOnSongs();
        // Page 3 of the pager is the Songs tab, and clicking this view of row 0 is what opens the
        // popup read back on the next line.
        row(page(activity, 3), 0).findViewById(R.id.freemusic_llRight).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item goes straight to the popup's listener, as a tap on it would, without the menu
        // being shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return activity;
    }

    @Test
    public void ringtoneRegistersTheSongsFileAndOpensTheSoundSettings() {
        MainActivity activity = pickFromFirstRow(R.id.freemusic_mnuSetDefaultAsRingtone);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The first song of the sample data is Morning Rain by Ana Vidal, and the question takes
        // its title.
        assertEquals("Set Morning Rain as ringtone ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The stub provider keeps every inserted row in its audio table, so a ringtone row here
        // proves the insert reached it with the song's path, title and artist.
        Cursor ringtones = provider.db.rawQuery("SELECT _data, title, artist FROM audio WHERE is_ringtone = 1", null);
        assertTrue(ringtones.moveToFirst());
        assertEquals("/sdcard/Music/morning_rain.mp3", ringtones.getString(0));
        assertEquals("Morning Rain", ringtones.getString(1));
        assertEquals("Ana Vidal", ringtones.getString(2));
        ringtones.close();
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneRefusesAnOnlineSongAndAnEmptyPath() {
        MainActivity activity = launch();
        // An http path counts as online and is refused, and an empty path gets a message of its
        // own.
        MediaUtils.setAsRingtone(activity, "Rain Dance", "Lia Stone", "http://127.0.0.1/stream/0");
        assertEquals("This song is online: it can't be set as ringtone.", ShadowToast.getTextOfLatestToast());
        MediaUtils.setAsRingtone(activity, "Nothing", "", "");
        assertEquals("Select a song first", ShadowToast.getTextOfLatestToast());
        // Neither refusal got as far as the confirm dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSecondFavouriteOfTheSamePathIsRefused() throws Exception {
        MainActivity activity = pickFromFirstRow(R.id.freemusic_mnuAddToFavorite);
        String stored = activity.getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("data", "");
        // The list is stored as one JSON array under the key data, with slashes escaped the way
        // org.json writes them.
        assertEquals("[{\"name\":\"Morning Rain\",\"artist\":\"Ana Vidal\",\"path\":\"\\/sdcard\\/Music\\/morning_rain.mp3\"}]", stored);
        // A different name with the same path is still refused, so duplicates are judged by path
        // alone.
        assertFalse(MediaUtils.addToFavorites(activity, "Other Name", "", "/sdcard/Music/morning_rain.mp3"));
        assertTrue(MediaUtils.addToFavorites(activity, "Night Train", "", "/sdcard/Music/night_train.mp3"));
    }
}
