/*
 * Browses the library through the artists, albums and genres tabs and the screens they open. The
 * tests check counts, row labels and titles, and that tapping a song plays it in that screen's
 * panel. Each test launches the main screen, reads a page, clicks a row, and builds the next
 * activity from the intent the shadow captured, so the new screen sees exactly the extras that
 * were sent. Other tests check that recycled rows drop stale art, that the album screen shows the
 * song already playing, and that a recreated artist screen still lists the same songs and albums.
 */
package com.elvimex;

import static device.Host.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.elvimex.listenmusic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class BrowseTest extends AppTestBase {

    /**
     * Builds a row for each position in order and reads its song name, giving the list's titles as
     * shown.
     */
    static String[] titles(AdapterView<?> list) {
        String[] titles = new String[list.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = text(row(list, i), R.id.freemusic_tvSongName);
        }
        return titles;
    }

    @Test
    public void albumsTabOpensTheAlbumsSongsWhichPlayInItsPanel() {
        MainActivity main = launch();
        AdapterView<?> grid = page(main, 2);
        // The sample library has four albums, and Blue Streets sorts first.
        assertEquals(4, grid.getCount());
        assertEquals("Blue Streets", text(row(grid, 0), R.id.freemusic_tvAlbumName));
        assertEquals("Ana Vidal", text(row(grid, 0), R.id.freemusic_tvArtist));
        click(grid, 0);
        SongsActivity songs = open(SongsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Blue Streets", songs.getSupportActionBar().getTitle());
        AdapterView<?> list = (AdapterView<?>) songs.findViewById(R.id.freemusic_lvList);
        // The album screen lists only that album's two songs, in this order.
        assertEquals("Morning Rain,Night Train", String.join(",", titles(list)));
        click(list, 1);
        idle();
        assertEquals("Night Train", songs.player.songNameView.getText().toString());
        // Playback goes through the shared static player, which is loaded with the tapped song's
        // file.
        assertEquals(DataSource.toDataSource("/sdcard/Music/night_train.mp3"), source(MainActivity.mediaPlayer));
        // next stays on the last song, loaded again: the old player is released and play waits
        MediaPlayer first = MainActivity.mediaPlayer;
        // With two songs, next at index 1 stays at 1 (the last). The same song is still loaded
        // again, so the old player must be released.
        songs.findViewById(R.id.freemusic_ivNext).performClick();
        assertEquals(1, songs.player.currentIndex);
        assertEquals("Night Train", songs.player.songNameView.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        songs.player.playButton.performClick();
        // Pressing play while the reload is still preparing leaves the seek bar disabled.
        assertFalse(songs.player.seekBar.isEnabled());
    }

    @Test
    public void artistsTabCountsAlbumsAndOpensTheArtistsSongsAndAlbums() {
        MainActivity main = launch();
        AdapterView<?> grid = page(main, 1);
        assertEquals(3, grid.getCount());
        assertEquals("Ana Vidal", text(row(grid, 0), R.id.freemusic_tvArtistName));
        // Counts are per artist: 2 for the first and 1 for the second. The label keeps the plural
        // "albums" even for one.
        assertEquals("2 albums", text(row(grid, 0), R.id.freemusic_tvAlbumNum));
        assertEquals("1 albums", text(row(grid, 1), R.id.freemusic_tvAlbumNum));
        click(grid, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ArtistsActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the screen can be recreated at the end of the test.
        ActivityController<ArtistsActivity> screen = Robolectric.buildActivity(ArtistsActivity.class, intent).setup();
        ArtistsActivity artist = screen.get();
        assertEquals("Ana Vidal", artist.getSupportActionBar().getTitle());

        AdapterView<?> songs = page(artist, 0);
        assertEquals("Morning Rain,Night Train,Lovesong", String.join(",", titles(songs)));
        // The third song comes from another of the artist's albums.
        click(songs, 2);
        idle();
        assertEquals("Lovesong", artist.player.songNameView.getText().toString());
        // On this panel the second line shows the song's album, not the artist.
        assertEquals("Open Doors", artist.player.artistView.getText().toString());
        assertEquals(DataSource.toDataSource("/sdcard/Music/lovesong.mp3"), source(MainActivity.mediaPlayer));
        assertTrue(((BitmapDrawable) artist.player.albumArtView.getDrawable()).getBitmap() != null);
        MediaPlayer first = MainActivity.mediaPlayer;
        // Going back from index 2 loads index 1, which releases the current player first.
        artist.findViewById(R.id.freemusic_ivPrev).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        artist.player.playButton.performClick();
        assertFalse(artist.player.seekBar.isEnabled());

        AdapterView<?> albums = page(artist, 1);
        assertEquals(2, albums.getCount());
        assertEquals("Open Doors", text(row(albums, 1), R.id.freemusic_tvAlbumName));
        // Album rows on this screen count songs, labelled "song(s)": one song here.
        assertEquals("1 song(s)", text(row(albums, 1), R.id.freemusic_tvAlbumNum));
        click(albums, 1);
        SongsActivity album = open(SongsActivity.class, shadowOf(artist).getNextStartedActivity());
        assertEquals("Lovesong", String.join(",", titles((AdapterView<?>) album.findViewById(R.id.freemusic_lvList))));

        // turned, the screen still lists the artist's songs and albums
        screen.recreate();
        assertEquals(3, page(screen.get(), 0).getCount());
        assertEquals(2, page(screen.get(), 1).getCount());
    }

    @Test
    public void aRecycledRowOfAnAlbumWithoutArtShowsNoArtOfTheRowBefore() {
        // Only this added song carries album art, so its album is the only row with an image.
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Painted");
        song.put(MediaStore.Audio.Media.ARTIST, "Ana Vidal");
        song.put(MediaStore.Audio.Media.ALBUM, "Art Book");
        song.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/painted.mp3");
        song.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // The art path is relative to the directory the tests run from.
        song.put(MediaStore.Audio.AlbumColumns.ALBUM_ART, "src/main/res/drawable/ic_launcher.png");
        provider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        MainActivity main = launch();
        Intent intent = new Intent(main, ArtistsActivity.class).putExtra("Artist", "Ana Vidal");
        // albums, songs and the artist's albums: the row with art first, then one without
        AdapterView<?>[] lists = { page(main, 2), page(main, 3), page(open(ArtistsActivity.class, intent), 1) };
        // Positions of the row with art in each list: first in both album lists, and seventh
        // (index 6) among the seven songs.
        int[] withArt = { 0, 6, 0 };
        int[] images = { R.id.freemusic_ivAlbum, R.id.freemusic_ivAlbumArt, R.id.freemusic_ivAlbumArt };
        for (int i = 0; i < lists.length; i++) {
            View view = row(lists[i], withArt[i]);
            assertNotNull(((ImageView) view.findViewById(images[i])).getDrawable());
            // Row 1 has no art and reuses the view that showed art; the image must come back
            // empty, not keep the old drawable.
            lists[i].getAdapter().getView(1, view, lists[i]);
            assertNull(((ImageView) view.findViewById(images[i])).getDrawable());
        }
    }

    @Test
    public void genresTabOpensTheGenresSongsWithTheirAlbums() {
        MainActivity main = launch();
        AdapterView<?> list = page(main, 4);
        // Genre row 1 is Pop.
        assertEquals("Pop", text(row(list, 1), R.id.freemusic_tvName));
        click(list, 1);
        SongsActivity genre = open(SongsActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Pop", genre.getSupportActionBar().getTitle());
        AdapterView<?> songs = (AdapterView<?>) genre.findViewById(R.id.freemusic_lvList);
        assertEquals("Lovesong,Summer Love", String.join(",", titles(songs)));
        // Each song row in a genre list also shows its album.
        assertEquals("Sunlight", text(row(songs, 1), R.id.freemusic_tvAlbum));
    }

    @Test
    public void songsActivityShowsTheSongThatIsPlaying() {
        MainActivity main = launchOnSongs();
        // Plays the second song of the songs tab, then opens an album from the albums tab.
        click(page(main, 3), 1);
        idle();
        click(page(main, 2), 3);
        SongsActivity songs = open(SongsActivity.class, shadowOf(main).getNextStartedActivity());
        // The album screen's panel picks up the song already playing from the shared state: its
        // title, album line, enabled seek bar and the pause icon.
        assertEquals("Night Train", songs.player.songNameView.getText().toString());
        assertEquals("Blue Streets", songs.player.artistView.getText().toString());
        assertTrue(songs.player.seekBar.isEnabled());
        assertEquals(R.drawable.bt_playback_pause, shadowOf(songs.player.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void songsActivityMenuSharesAndHomeGoesBack() {
        MainActivity main = launch();
        click(page(main, 4), 0);
        SongsActivity songs = open(SongsActivity.class, shadowOf(main).getNextStartedActivity());
        MenuBuilder menu = menu(songs);
        songs.onOptionsItemSelected(menu.findItem(R.id.freemusic_mnuShare));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(songs).getNextStartedActivity().getAction());
        // A home item is added to the menu by hand, because the action bar's home button is not
        // one of the inflated items.
        songs.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Home"));
        assertTrue(songs.isFinishing());
    }
}
