// Stand-in: the device's media library, the "media" content provider, over an in-memory SQLite
// database. It answers the MediaStore.Audio URIs that the app uses (media, albums, genres, a
// genre's members, on the external and internal volumes) and takes the ringtone's insert.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.List;

public final class MediaProvider extends ContentProvider {
    public SQLiteDatabase db;

    /** Registers the provider under "media", with the sample songs of stubs/songs.tsv or none. */
    public static MediaProvider install(boolean samples) throws IOException {
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        if (samples) {
            for (String[] r : MusicServer.table("songs.tsv")) {
                ContentValues song = new ContentValues();
                song.put("title", r[0]);
                song.put("artist", r[1]);
                song.put("album", r[2]);
                song.put("genre", r[3]);
                song.put("duration", Integer.parseInt(r[4]));
                song.put("_data", r[5]);
                song.put("is_music", 1);
                provider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
            }
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, album_art TEXT, genre TEXT, genre_id INTEGER, _data TEXT, duration INTEGER,"
                + " mime_type TEXT, is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, volume, album, artist, MAX(album_art) AS album_art,"
                + " COUNT(*) AS numsongs FROM audio WHERE is_music = 1 GROUP BY volume, album_id");
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, volume, genre AS name FROM audio"
                + " WHERE genre IS NOT NULL GROUP BY volume, genre_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/<volume>/audio/<media|albums|genres>[/<genre id>/members]
        List<String> path = uri.getPathSegments();
        String table = path.get(2).equals("media") ? "audio" : path.get(2);
        selection = DatabaseUtils.concatenateWhere(selection, "volume = ?");
        selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { path.get(0) });
        if (path.size() == 5) {
            table = "audio";
            selection = DatabaseUtils.concatenateWhere(selection, "genre_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { path.get(3) });
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        row.put("album_id", idOf("album_id", "album", row.getAsString("album")));
        row.put("genre_id", idOf("genre_id", "genre", row.getAsString("genre")));
        return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
    }

    /** The id that rows with this name already have, or the next free one */
    private long idOf(String idColumn, String nameColumn, String name) {
        return DatabaseUtils.longForQuery(db, "SELECT COALESCE((SELECT " + idColumn + " FROM audio WHERE "
                + nameColumn + " = ?), (SELECT COALESCE(MAX(" + idColumn + "), 0) + 1 FROM audio))",
                new String[] { String.valueOf(name) });
    }

    @Override
    public String getType(Uri uri) {
        // No URI gets a MIME type in this stub, whereas the Android media provider returns one for
        // its audio URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted here and the count is a fixed 0, unlike the Android media provider,
        // which removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates likewise change nothing and report 0 rows.
        return 0;
    }
}
