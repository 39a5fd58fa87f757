/*
 * Drives the player panel of MainActivity: it finds the panel's views, wires play/pause, previous,
 * next and the seek bar, and plays songs through the MediaPlayer stored in
 * MainActivity.mediaPlayer. playSong releases any earlier player, builds a new one and prepares
 * the URL asynchronously; once prepared it starts playback, shows the duration and posts an
 * ongoing notification with id 1, which cancelNotification removes. Previous and next pick a track
 * from one of four lists chosen by playlistType and moved through by currentIndex; playlistType
 * and the lists are public and are not assigned in this class. A Handler repeats
 * progressUpdateTask to move the seek bar and position text while the player runs, and the
 * seek-bar callbacks stop those updates during a drag.
 */
package com.elvimex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.model.Song;
import com.elvimex.model.Track;
import com.elvimex.listenmusic.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own seek-bar listener so that dragging the bar seeks the shared player.
 */
public final class MusicPlayerPanel implements SeekBar.OnSeekBarChangeListener{

    /**
     * Used to find views, reach system services and as the context for data sources, toasts and
     * the notification's intent.
     */
    private MainActivity activity;
    
    /**
     * Search results are Track objects, read through getters, while the other three lists hold
     * Song objects read through fields; only the list matching playlistType is used.
     */
    public ArrayList<Track> searchTracks;
    public ArrayList<Song> onlineTracks;
    public ArrayList<Song> downloadedTracks;
    public ArrayList<Song> libraryTracks;
    /** 0 = search results, 1 = online, 2 = downloaded, 3 = the Songs tab's library songs */
    public int playlistType;
    
	/**
	 * Bound to the looper of the thread that constructs the panel, so progressUpdateTask runs
	 * there and can touch the views.
	 */
	private Handler handler = new Handler();
	/**
	 * -1 means nothing has been played yet; the play button ignores taps until playSong sets a
	 * real index.
	 */
	public int currentIndex = -1;
	
	/** Player views */
    public LinearLayout playerLayout;
    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    public TextView songNameView;
    public TextView artistView;
    private TextView positionView;
    private SeekBar progressBar;
    private TextView durationView;
    public ImageView albumArtView;
    private ProgressBar waitProgressBar;
	
	public MusicPlayerPanel(final MainActivity activity){
		this.activity = activity;
		
		/** Player panel, hidden until a song is played; swallows clicks */
		playerLayout = (LinearLayout) activity.findViewById(R.id.freemusic_llPlayer);
		// playSong shows the panel, and a source that can't be opened or fails while loading hides
		// it again.
		playerLayout.setVisibility(View.GONE);
		playerLayout.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {

            }
        });
		
		/** Panel info */
        playButton = (ImageView)activity.findViewById(R.id.freemusic_ivPlay);
        prevButton = (ImageView)activity.findViewById(R.id.freemusic_ivPrev);
        nextButton = (ImageView)activity.findViewById(R.id.freemusic_ivNext);
        songNameView = (TextView)activity.findViewById(R.id.freemusic_tvSongName);
        artistView = (TextView)activity.findViewById(R.id.freemusic_tvArtist);
        positionView = (TextView)activity.findViewById(R.id.freemusic_tvTrackPosition);
        progressBar = (SeekBar)activity.findViewById(R.id.freemusic_sbTrackProgress);
        // Disabled until a track is prepared, so the user can't seek before the player knows its
        // duration.
        progressBar.setEnabled(false);
        durationView = (TextView)activity.findViewById(R.id.freemusic_tvTrackDuration);
        albumArtView = (ImageView)activity.findViewById(R.id.freemusic_ivAlbumArt);
        waitProgressBar = (ProgressBar)activity.findViewById(R.id.freemusic_pbWait);

        playButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // Pausing locks the seek bar, removes pending progress updates and clears the
                // notification, so none of them run while paused.
                if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()){
                    playButton.setBackgroundResource(R.drawable.bt_playback_play);
                    progressBar.setEnabled(false);
                    MainActivity.mediaPlayer.pause();
                    handler.removeCallbacks(progressUpdateTask);
                    cancelNotification();
                } else{
                    // Resuming reuses the player already prepared by playSong; it does not prepare
                    // it again. While the track still loads, onPrepared starts it, so a tap then
                    // does nothing.
                    if (currentIndex != -1 && waitProgressBar.getVisibility() != View.VISIBLE){
                        playButton.setBackgroundResource(R.drawable.bt_playback_pause);
                        try{
                            // The completion listener is set again on resume, so finishing the
                            // track resets the icon and removes the notification.
                            MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                
                                public void onCompletion(MediaPlayer mp) {
                                    playButton.setBackgroundResource(R.drawable.bt_playback_play);
                                    cancelNotification();
                                }
                            });
                            MainActivity.mediaPlayer.start();
                            // Updates restart here because the pause branch removed them.
                            startProgressUpdates();
                            String msg = "Playing " + MainActivity.currentTitle;
                            NotificationManager mNotificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                            int icon = R.drawable.ic_launcher;        // icon from resources
                            CharSequence tickerText = msg;              // ticker-text
                            long when = System.currentTimeMillis();         // notification time
                            CharSequence contentTitle = "Music Downloader";  // message title
                            CharSequence contentText = "Playing " + MainActivity.currentTitle;      // message text

                            Intent notificationIntent = new Intent(activity, MainActivity.class);
                            
                            // The notification is built from the old constructor and then passed
                            // through recoverBuilder to add the title, text and tap intent; id 1
                            // is the one cancelNotification clears, so this replaces any earlier
                            // playing notification.
                            Notification notification = new Notification(icon, tickerText, when);
                            notification.flags = Notification.FLAG_ONGOING_EVENT;
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.flags |= Notification.FLAG_NO_CLEAR;
                            // CLEAR_TOP with SINGLE_TOP brings back the running MainActivity
                            // instead of stacking a new one when the notification is tapped.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
                            
                            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request
                            // code 0 before creating this one, so the tap intent is always the
                            // latest.
                            PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                            notification = Notification.Builder.recoverBuilder(activity, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
                            
                            mNotificationManager.notify(1, notification);
                            
                            // Seeking is re-enabled only after start succeeds; an exception leaves
                            // the bar disabled and is only logged.
                            progressBar.setEnabled(true);
                        } catch (Exception e){
                            e.printStackTrace();
                            Log.e("PanelMedia", e.toString());
                        }
                    }
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // Stepping back from the first track clamps to index 0, so previous on the first
                // track replays it.
                currentIndex--;
                if (currentIndex == -1)
                    currentIndex = 0;
                String name = "";
                String url = "";
                String artist = "";
                // Each case reads title, URL and artist from the list for the current
                // playlistType; any other type returns without playing.
                switch (playlistType){
                    case 0 :
                        Track temp1 = searchTracks.get(currentIndex);
                        name = temp1.getTrackName();
                        url = temp1.getStreamUrl();
                        // A search result plays without its artist; a placeholder is shown.
                        artist = "<unknow>";
                    break;
                    case 1 :
                    	Song temp2 = onlineTracks.get(currentIndex);
                        name = temp2.title;
                        url = temp2.url;
                        artist = temp2.artist;
                    break;
                    case 2 :
                    	Song temp3 = downloadedTracks.get(currentIndex);
                        name = temp3.title;
                        url = temp3.url;
                        artist = temp3.artist;
                    break;
                    case 3 :
                    	Song temp4 = libraryTracks.get(currentIndex);
                        name = temp4.title;
                        url = temp4.url;
                        artist = temp4.artist;
                    break;
                    default : return;
                }
                playButton.setBackgroundResource(R.drawable.bt_playback_pause);
                playSong(currentIndex, name, artist, url);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // Going past the end clamps to the last index in each case below, so next on the
                // last track replays it; e.g. with 5 songs, index 4 becomes 5 and is clamped back
                // to 4.
                currentIndex++;
                String name = "";
                String url = "";
                String artist = "";
                switch (playlistType){
                    case 0 :
                        if (currentIndex >= searchTracks.size()){
                            currentIndex = searchTracks.size() - 1;
                        }
                        Track temp1 = searchTracks.get(currentIndex);
                        name = temp1.getTrackName();
                        url = temp1.getStreamUrl();
                        artist = "<unknow>";
                    break;
                    case 1 :
                        if (currentIndex >= onlineTracks.size()){
                            currentIndex = onlineTracks.size() - 1;
                        }
                    	Song temp2 = onlineTracks.get(currentIndex);
                        name = temp2.title;
                        url = temp2.url;
                        artist = temp2.artist;
                    break;
                    case 2 :
                        if (currentIndex >= downloadedTracks.size()){
                            currentIndex = downloadedTracks.size() - 1;
                        }
                    	Song temp3 = downloadedTracks.get(currentIndex);
                        name = temp3.title;
                        url = temp3.url;
                        artist = temp3.artist;
                    break;
                    case 3 :
                        if (currentIndex >= libraryTracks.size()){
                            currentIndex = libraryTracks.size() - 1;
                        }
                    	Song temp4 = libraryTracks.get(currentIndex);
                        name = temp4.title;
                        url = temp4.url;
                        artist = temp4.artist;
                    break;
                    default : return;
                }
                playButton.setBackgroundResource(R.drawable.bt_playback_pause);
                playSong(currentIndex, name, artist, url);
            }
        });

        /** Seek bar listener */
        progressBar.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Makes index the current track and plays url from the start; when playlistType is 3, index
	 * must be valid in libraryTracks, since album art is read from there.
	 */
	public void playSong(int index, final String title, final String artist, final String url){
        /** Log action */
        MainActivity.analytics.logAction("Play", "");
    
        currentIndex = index;
        
        // These static fields expose the now-playing title, artist and album art to other code;
        // album art is cleared first and set again only for library songs.
        MainActivity.currentTitle = title;
        MainActivity.currentArtist = artist;
        MainActivity.currentAlbumArt = "";

        if (playerLayout.getVisibility() == View.GONE)
            playerLayout.setVisibility(View.VISIBLE);
        playButton.setBackgroundResource(R.drawable.bt_playback_pause);
        songNameView.setText(title);
        artistView.setText(artist);
        positionView.setText("0:00");
        // playing from the songs list
        if (playlistType == 3){
        	Song s = libraryTracks.get(index);
        	String albumURL = s.albumArt;
        	Bitmap b = MediaUtils.loadAlbumArt(activity, albumURL);
   		 	albumArtView.setImageBitmap(b);
   		 	MainActivity.currentAlbumArt = albumURL;
        }
        
        try{
        	/** Check & stop music if any */
            if ((MainActivity.mediaPlayer != null) && (MainActivity.mediaPlayer.isPlaying())){
                MainActivity.mediaPlayer.stop();
            }
            if (MainActivity.mediaPlayer != null){
                MainActivity.mediaPlayer.release();
            }
            MainActivity.mediaPlayer = new MediaPlayer();
            MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
            {
                 public void onCompletion(MediaPlayer mp) {
                    playButton.setBackgroundResource(R.drawable.bt_playback_play);
                    cancelNotification();
                 }
            });
            // A source that fails while it loads hides the panel, as one that can't be opened;
            // returning false calls the completion listener too.
            MainActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Runs for errors reported by the player after setDataSource, such as a stream
                // that fails during asynchronous preparation.
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playerLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.freemusic_file_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            // The bar is reset to 0 of 100 and locked until onPrepared; its range matches the
            // percentages percentOf returns.
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            // Updates start now but change nothing until the player reports playing, since run
            // checks isPlaying first.
            startProgressUpdates();
            // stream the song from its URI
            MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The URL may be an http(s) stream or a local path; the wait spinner shown next stays
            // until onPrepared hides it, and the play button ignores taps while it is visible.
            Uri myUri = Uri.parse(url);
            waitProgressBar.setVisibility(View.VISIBLE);
            MainActivity.mediaPlayer.setDataSource(activity, myUri);
            // prepareAsync returns at once; the prepared listener below starts playback later on
            // the looper thread, and failures during loading reach the error listener.
            MainActivity.mediaPlayer.prepareAsync();
            MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
                public void onPrepared(MediaPlayer mp) {
                    MainActivity.mediaPlayer.start();
                    // The duration is known only after preparation, so the label is filled here
                    // rather than in playSong's body.
                    durationView.setText(MediaUtils.formatTime(MainActivity.mediaPlayer.getDuration()));
                    waitProgressBar.setVisibility(ProgressBar.GONE);
                    progressBar.setEnabled(true);
                    
                    String msg = "Playing " + title;
                    NotificationManager mNotificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    int icon = R.drawable.ic_launcher;        // icon from resources
                    CharSequence tickerText = msg;              // ticker-text
                    long when = System.currentTimeMillis();         // notification time
                    CharSequence contentTitle = "Music Downloader";  // message title
                    CharSequence contentText = "Playing " + title;      // message text

                    Intent notificationIntent = new Intent(activity, MainActivity.class);

                    Notification notification = new Notification(icon, tickerText, when);
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    notification = Notification.Builder.recoverBuilder(activity, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

                    mNotificationManager.notify(1, notification);
                }
            });
        } catch (IOException e) {
            // setDataSource throws IOException for a source that can't be opened; the panel is
            // hidden and the user is told, and no prepared listener ever fires.
            e.printStackTrace();
            Log.e("PanelMedia.playSong", e.toString());
            playerLayout.setVisibility(View.GONE);
            Toast.makeText(activity, R.string.freemusic_file_error, Toast.LENGTH_SHORT).show();
        }
    }
	
	
   public void startProgressUpdates(){
        // Posts one update after 100 ms; the task then reposts itself every 150 ms, so each call
        // starts a chain that removeCallbacks ends.
        handler.postDelayed(progressUpdateTask, 100);
   }

    /** Task for updating progress bar */
   private Runnable progressUpdateTask = new Runnable(){
        // Once posted the task never stops by itself: it reposts even while the player is null or
        // paused and simply skips the views then.
        public void run() {
            if (MainActivity.mediaPlayer != null){
                try {
                    if (MainActivity.mediaPlayer.isPlaying()){
                        long totalDuration = MainActivity.mediaPlayer.getDuration();
                        // percentOf works in whole seconds; e.g. 90000 of 180000 ms sets the bar
                        // to 50.
                        int percent = MediaUtils.percentOf(MainActivity.mediaPlayer.getCurrentPosition(), totalDuration);
                        progressBar.setProgress(percent);
                        positionView.setText(MediaUtils.formatTime(MainActivity.mediaPlayer.getCurrentPosition()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("PanelMedia.initUpdateTimeTask", e.toString());
                }
            }
            // Reposting after the try keeps updates going even when a player call throws.
            handler.postDelayed(this, 150);
        }
   };

    /** Seekbar onChange */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updates while the user drags, so the task doesn't move the thumb under their
        // finger.
        handler.removeCallbacks(progressUpdateTask);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdateTask);
        // The thumb's 0–100 progress maps back to milliseconds through percentToMs; e.g. 25 on a
        // 200000 ms track seeks to 50000.
        int totalDuration = MainActivity.mediaPlayer.getDuration();
        int playPosition = MediaUtils.percentToMs(seekBar.getProgress(), totalDuration);
        MainActivity.mediaPlayer.seekTo(playPosition);
        // Playback starts once the seek finishes, so releasing the thumb also resumes a paused
        // track.
        MainActivity.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
            public void onSeekComplete(MediaPlayer mp) {
                MainActivity.mediaPlayer.start();
            }
        });
        // The position label is set at once instead of waiting for the next update, which restarts
        // right after.
        positionView.setText(MediaUtils.formatTime(playPosition));
        startProgressUpdates();
    }   
    
    /**
     * Removes the notification posted with id 1 by the play button or by onPrepared.
     */
    public void cancelNotification(){
        NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);
    }

}
