/*
 * Static helpers shared by the player and the song lists: converting between seek-bar percentages
 * and millisecond positions, formatting times as m:ss, starting a download through DownloadTask,
 * keeping favorites, registering a local file as a ringtone through MediaStore, and loading album
 * art bitmaps. Favorites live as one JSON array under the "data" key of the "favorites" shared
 * preferences, and addToFavorites consults isInFavorites first so a path is stored once. None of
 * the methods keeps state of its own; favorites persist only in shared preferences.
 */
package com.elvimex;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.elvimex.listenmusic.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Class for utility methods */
public final class MediaUtils {

    /** Converts a progress percentage to a position in milliseconds (whole seconds) */
    public static int percentToMs(int percent, int totalDuration){
        // Integer division drops the sub-second part before scaling, so the result is always a
        // whole number of seconds: 50 percent of 215500 ms gives 215 s, 107.5 truncated to 107,
        // returned as 107000 ms.
        int totalSeconds = totalDuration/1000;
        return (int)((percent/100.0) * totalSeconds) * 1000;
    }
    
    /** Percentage of now relative to total, counted in whole seconds */
    public static int percentOf(long now, long total){
        // Both values are cut to whole seconds before dividing, then the ratio is scaled by 100
        // and truncated: now 61999 and total 240000 give 61/240 = 0.254, so 25.
        return (int)(((double)(now/1000) / (double)(total/1000)) * 100);
    }
    
    /** Starts downloading a song */
     public static void download(final Context context, final String name, final String streamUrl, final boolean onServer){
         /** Log action */
         MainActivity.analytics.logAction("Download", " song: " + name);
         
         // Any exception thrown while building or starting the task is caught and ignored here, so
         // the caller gets no sign of it.
         try{
             // The task gets the caller's context, the onServer flag, the stream URL and the song
             // name, in that order.
             DownloadTask downloadTask = new DownloadTask(context, 
                                                          onServer,
                                                          streamUrl,
                                                          name);
             // execute is given one empty string; the download's real inputs already travel
             // through the constructor.
             downloadTask.execute("");
     
         }catch(Exception e){}
    }

    /** Adds a song to favorites; returns false if it is already there */
   public static boolean addToFavorites(final Context context,
                                  String name,
                                  String artist,
                                  final String streamUrl)
   {
       // Stays false when the path is already stored, so callers can tell a duplicate from a new
       // entry.
       boolean result = false;
       // A missing or empty artist is saved as "<unknown>", so every stored entry has an artist
       // string.
       if ((artist == null) || (artist.equals("")))
           artist = "<unknown>";
       // The stream URL is the key: isInFavorites compares stored "path" fields with it exactly,
       // so the same song under another URL counts as new.
       String path = streamUrl;
       
       if (!isInFavorites(context, path)){
           // The whole list is read on each call; an absent "data" key reads as the empty string.
           SharedPreferences shared = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
           String data = shared.getString("data", "");  
           JSONArray arr = null;
           try{
               // An empty string means no favorites yet, so a fresh array is started instead of
               // parsing.
               if (!data.equals("")){
                   arr = new JSONArray(data);
               } else{
                   arr = new JSONArray();
               }
               // Each entry holds name, artist and path, and is appended at the end, so the list
               // keeps the order songs were added in.
               JSONObject song = new JSONObject();
               song.put("name", name);
               song.put("artist", artist);
               song.put("path", path);
               arr.put(song);
           } catch (JSONException e){
               e.printStackTrace();
               Log.e("Utils.addToFavorites", e.toString());
           }
       
           // The whole array is written back as one string, replacing the previous value; commit
           // writes synchronously before result becomes true.
           SharedPreferences.Editor edit = shared.edit();
           edit.putString("data", arr.toString());
           edit.commit();
           result = true;
       } 
       
       return result;
   }
   
   /** Checks whether a song with the given path is in favorites */
   private static boolean isInFavorites(final Context context, final String path){
       // Parses the same JSON array that addToFavorites writes and scans it in order, returning at
       // the first entry whose "path" equals the given one.
       SharedPreferences shared = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
       String data = shared.getString("data", "");  
       try {
           JSONArray arr;
           if (!data.equals("")){
               arr = new JSONArray(data);
           } else{
               arr = new JSONArray();
           }
           for (int i = 0; i < arr.length(); i++){
               JSONObject obj = arr.getJSONObject(i);
               if (obj.getString("path").equals(path)){
                   return true;
               }
           }
       } catch (JSONException e) {
           // A parse failure, or an entry without a "path" field, ends the scan and is logged; the
           // method then reports the song as absent.
           e.printStackTrace();
           Log.e("Utils.isExists", e.toString());
       }
       
       return false;
   }
   
   /** Asks for confirmation and sets a local song as ringtone */
   public static void setAsRingtone(final Context context, final String title, final String artist, final String path){
       // Only a local path can become a ringtone; any http or https URL gets a toast before any
       // dialog is built.
       if (path.startsWith("http://") || path.startsWith("https://")){
           Toast.makeText(context, R.string.freemusic_cannot_do_because_music_is_online, Toast.LENGTH_SHORT).show();
       } else{
           // An empty path means no song is selected, which the else branch reports with a toast.
           if (!path.equals("")){
               AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
               // The MediaStore insert runs only after the user presses OK; Cancel just dismisses.
               alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
                   public void onClick(DialogInterface dialog, int which) {  
                           // The row describes the file at path with its title and artist, a fixed
                           // audio/mp3 MIME type, and flags it as ringtone, notification, alarm
                           // and music at once.
                           ContentValues values = new ContentValues();
                           values.put(MediaStore.MediaColumns.DATA, path);
                           values.put(MediaStore.MediaColumns.TITLE, title);
                           values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                           values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                           values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                           values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                           values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                           values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

                           // getContentUriForPath picks the internal or external audio table
                           // according to where the path lives, and the row goes there.
                           Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                           ContentResolver mCr = context.getContentResolver();
                           mCr.insert(uri, values);

                            try {
                                // Opens the system sound settings so the user can pick the
                                // ringtone; the success toast shows only if that activity starts,
                                // and any throwable from starting it gives the error toast
                                // instead.
                                context.startActivity(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS));
                                Toast.makeText(context, R.string.freemusic_ringtone_set, Toast.LENGTH_LONG).show();
                            } catch (Throwable th) {
                                Toast.makeText(context, R.string.freemusic_set_ringtone_error, Toast.LENGTH_LONG).show();
                            }
                   }  
               });
               alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {  
                   public void onClick(DialogInterface dialog, int which) {  
                       dialog.dismiss();  
                   }  
               });  
               
               // The no-title feature is requested on the created dialog before show, because
               // window features must be requested before the dialog's content is set up.
               AlertDialog dialog = alertDialog.create();
               dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
               dialog.setMessage("Set " + title + " as ringtone ?");
               dialog.setIcon(R.drawable.ic_launcher);
               dialog.show();
           } else{
               Toast.makeText(context, R.string.freemusic_select_song_first, Toast.LENGTH_LONG).show();
           }
       }
   }
 
    /** Format time to display */
   public static String formatTime(int milliSeconds) {
       String timerString = "";
       
       // Whole minutes come from integer division, and the leftover milliseconds are cut to whole
       // seconds; for 125400 ms: minutes 2, remainder 5400, seconds "5", padded to "05", giving
       // "2:05".
       int minutes = (milliSeconds / 60) / 1000;
       int moreSeconds = milliSeconds - minutes * 60 * 1000;
   
       String seconds = "" + (moreSeconds)/1000;
       
       // A single digit is zero-padded so seconds always take two places; minutes are not padded
       // and may pass 59, e.g. 3725000 ms gives "62:05".
       if(seconds.length()==1) {
           seconds = "0" + seconds;
       }

       timerString = minutes + ":" + seconds;
       return timerString;
   }
   
   /** Loads album art from a file, or the default icon when no path is given; null if the file is missing */
   public static Bitmap loadAlbumArt(final Context context, final String filePath){
       Bitmap result = null;
       
       // A null or empty path falls back to the bundled default icon rather than to null.
       if ((filePath == null) || (filePath.equals(""))){
           result = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
       } 
       else{
           File file = new File(filePath);
           if (file.exists()){
               // decodeFile itself returns null when the file exists but is not a decodable image.
               result = BitmapFactory.decodeFile(file.getAbsolutePath());    
           }
       }
       return result;
   }
   
}
