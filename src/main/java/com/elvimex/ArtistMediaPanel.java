/*
 * Runs the bottom player panel of the artists screen. It finds the player's views and plays
 * entries of tracks through the single MediaPlayer held in MainActivity.mediaPlayer. It keeps the
 * seek bar, the time labels and a status-bar notification in step with that player. playSong
 * releases any earlier player, builds a new one, loads the URL asynchronously and starts it in
 * onPrepared; the play, previous and next buttons and the seek bar all act on that shared player
 * and on currentIndex. progressUpdater reposts itself on handler to refresh the bar, and is
 * removed while paused or while the thumb is dragged.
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
import com.elvimex.listenmusic.R;

import java.io.IOException;
import java.util.ArrayList;

public final class ArtistMediaPanel
  implements SeekBar.OnSeekBarChangeListener
{
  /**
   * Supplies the views, the notification service and displayMode, and is also the screen the
   * notification reopens.
   */
  private ArtistsActivity activity;
  /**
   * Position in tracks of the chosen track; -1 means none has been chosen yet, and the play button
   * then does nothing.
   */
  public int currentIndex = -1;

  /**
   * Built with no Looper argument, so it binds to the thread that constructs the panel and runs
   * progressUpdater there, where it may touch the views.
   */
  private Handler handler = new Handler();

  /**
   * Raw list whose items are cast to Song when read by index in playSong and in the previous and
   * next buttons, so it must be set before any of them runs.
   */
  public ArrayList tracks;
  /**
   * Built at the end of the constructor; scheduleProgressUpdate queues it, while the pause path
   * and the seek listeners remove it.
   */
  private Runnable progressUpdater;
  public ImageView playButton;
  private ImageView prevButton;
  private ImageView nextButton;
  public TextView artistView;
  public TextView songNameView;
  private TextView positionView;
  public SeekBar seekBar;
  private TextView durationView;
  public ImageView albumArtView;
  /**
   * Visible from just before setDataSource until onPrepared, and read by the play button to tell a
   * loading track from a paused one.
   */
  private ProgressBar loadingBar;
  public LinearLayout playerLayout;

  public ArtistMediaPanel(final ArtistsActivity activity)
  {
    this.activity = activity;

    this.playerLayout = ((LinearLayout)activity.findViewById(R.id.freemusic_llPlayer));
    // Hidden until playSong first shows it.
    this.playerLayout.setVisibility(View.GONE);
    // swallow clicks so they do not reach the views below the player
    this.playerLayout.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
      }
    });
    this.playButton = ((ImageView)activity.findViewById(R.id.freemusic_ivPlay));
    this.prevButton = ((ImageView)activity.findViewById(R.id.freemusic_ivPrev));
    this.nextButton = ((ImageView)activity.findViewById(R.id.freemusic_ivNext));
    this.songNameView = ((TextView)activity.findViewById(R.id.freemusic_tvSongName));
    this.artistView = ((TextView)activity.findViewById(R.id.freemusic_tvArtist));
    this.positionView = ((TextView)activity.findViewById(R.id.freemusic_tvTrackPosition));
    this.seekBar = ((SeekBar)activity.findViewById(R.id.freemusic_sbTrackProgress));
    // Kept disabled until a track is prepared, so no seek is tried on a player that has no
    // duration yet.
    this.seekBar.setEnabled(false);
    this.durationView = ((TextView)activity.findViewById(R.id.freemusic_tvTrackDuration));
    this.albumArtView = ((ImageView)activity.findViewById(R.id.freemusic_ivAlbumArt));
    this.loadingBar = ((ProgressBar)activity.findViewById(R.id.freemusic_pbWait));

    this.playButton.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
        // A playing track is paused; otherwise the same player is resumed, which needs a chosen
        // track.
        if ((MainActivity.mediaPlayer != null) && (MainActivity.mediaPlayer.isPlaying())) {
          ArtistMediaPanel.this.playButton.setBackgroundResource(R.drawable.bt_playback_play);
          ArtistMediaPanel.this.seekBar.setEnabled(false);
          MainActivity.mediaPlayer.pause();
          // Stops the periodic refresh so the bar and time label stay where playback paused.
          ArtistMediaPanel.this.handler.removeCallbacks(ArtistMediaPanel.this.progressUpdater);
          ArtistMediaPanel.this.cancelNotification();
        } else if (ArtistMediaPanel.this.currentIndex != -1 && ArtistMediaPanel.this.loadingBar.getVisibility() != View.VISIBLE) {
          // While the track still loads, onPrepared starts it, so a tap then does nothing.
          ArtistMediaPanel.this.playButton.setBackgroundResource(R.drawable.bt_playback_pause);
          // Set again on resume so that, when the track ends, the button goes back to the play
          // icon and the notification is removed.
          MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
          {
            @Override
            public final void onCompletion(MediaPlayer player) {
              ArtistMediaPanel.this.playButton.setBackgroundResource(R.drawable.bt_playback_play);
              ArtistMediaPanel.this.cancelNotification();
            }
          });
          try
          {
            MainActivity.mediaPlayer.start();
          }
          catch (Exception exception)
          {
            exception.printStackTrace();
            Log.e("PanelArtistMedia.", exception.toString());
          }
          // Restarts the refresh loop that the pause path removed.
          ArtistMediaPanel.this.scheduleProgressUpdate();
          ArtistMediaPanel.this.seekBar.setEnabled(true);

          NotificationManager notifManager = (NotificationManager)ArtistMediaPanel.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
          CharSequence from = "Music Downloader";

          int icon = R.drawable.ic_launcher;
          CharSequence tickerText = "Playing " + MainActivity.currentTitle;
          long when = System.currentTimeMillis();

          // The legacy constructor supplies icon, ticker and timestamp; recoverBuilder below wraps
          // it in a builder so the title, text and tap action can be added.
          Notification notification = new Notification(icon, tickerText, when);

          Context context = ArtistMediaPanel.this.activity;
          CharSequence contentText = "Playing " + MainActivity.currentTitle;
          Intent notificationIntent = new Intent(ArtistMediaPanel.this.activity, ArtistsActivity.class);

          notification.flags = Notification.FLAG_ONGOING_EVENT; //shown as ongoing
          notification.flags |= Notification.FLAG_NO_CLEAR; //not removed by "clear all"
          notification.flags |= Notification.FLAG_AUTO_CANCEL; //cancel when user clicks it in panel

          // Tapping the notification brings an existing artists screen forward instead of stacking
          // a new copy on top of it.
          notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 for this
          // activity before the new one is made.
          PendingIntent contentIntent = PendingIntent.getActivity(ArtistMediaPanel.this.activity, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

          notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(from).setContentText(contentText).setContentIntent(contentIntent).build();

          // Id 1 is also used by playSong and cancelNotification, so this notify replaces that
          // notification rather than adding a second one.
          final int MY_NOTIFICATION_ID=1;
          notifManager.notify(MY_NOTIFICATION_ID, notification);
        }
      }
    });
    this.prevButton.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
    	  // Steps back one track, clamped at the first: index 0 becomes -1 and is reset to 0, so
    	  // the first track starts again from the beginning.
    	  ArtistMediaPanel.this.currentIndex -= 1;
         if(ArtistMediaPanel.this.currentIndex==-1){
        	 ArtistMediaPanel.this.currentIndex=0;
         }
    	  Song song = (Song)ArtistMediaPanel.this.tracks.get(ArtistMediaPanel.this.currentIndex);
      	  String title = song.title;
      	   String url = song.url;
      	   String artist = song.artist;
      	   
        ArtistMediaPanel.this.playButton.setBackgroundResource(R.drawable.bt_playback_pause);
          
        ArtistMediaPanel.this.playSong(ArtistMediaPanel.this.currentIndex, title, artist, url);
      }
    });
    this.nextButton.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View view) {
         // Steps forward one track, clamped at the last: with 5 tracks, index 4 becomes 5 and is
         // reset to 4, so the last track starts again.
         ArtistMediaPanel.this.currentIndex += 1;
         if(ArtistMediaPanel.this.currentIndex>=ArtistMediaPanel.this.tracks.size()){
        	 ArtistMediaPanel.this.currentIndex=(ArtistMediaPanel.this.tracks.size())-1;
         }
         Song song = (Song)ArtistMediaPanel.this.tracks.get(ArtistMediaPanel.this.currentIndex);
         String title = song.title;
   	   String url = song.url;
   	   String artist = song.artist;
        ArtistMediaPanel.this.playButton.setBackgroundResource(R.drawable.bt_playback_pause);
        ArtistMediaPanel.this.playSong(ArtistMediaPanel.this.currentIndex, title, artist, url);
      }
    });
    this.progressUpdater = new Runnable() {
      public final void run() {
        // The shared player is read only when it exists and is playing; an exception from a player
        // in the wrong state is logged so the loop keeps running.
        if (MainActivity.mediaPlayer != null)
          try {
            if (MainActivity.mediaPlayer.isPlaying()) {
              long duration=MainActivity.mediaPlayer.getDuration();
              // Bar progress is computed from position and duration, on the 0 to 100 scale that
              // playSong sets as the bar's maximum.
              int progress=MediaUtils.percentOf(MainActivity.mediaPlayer.getCurrentPosition(), duration);
              ArtistMediaPanel.this.seekBar.setProgress(progress);
              ArtistMediaPanel.this.positionView.setText(MediaUtils.formatTime(MainActivity.mediaPlayer.getCurrentPosition()));
            }
          }
          catch (Exception exception) {
            exception.printStackTrace();
            Log.e("PanelArtistMedia.initUpdateTimeTask", exception.toString());
          }
        // Reposts itself every 150 ms whether or not audio plays; only removeCallbacks ends the
        // loop.
        ArtistMediaPanel.this.handler.postDelayed(this, 150L);
      }
    };
    this.seekBar.setOnSeekBarChangeListener(this);
  }
  /**
   * Makes the track at index current and starts it. It fills the shared title, artist and
   * album-art fields in MainActivity and shows the panel, then swaps in a fresh MediaPlayer and
   * loads url asynchronously. In display mode 0, index must be valid in tracks, because the album
   * art is read from that entry.
   */
  public final void playSong(int index, String songName, String artistName,final String url)
  {
    this.currentIndex = index;

      MainActivity.currentTitle = songName;
      MainActivity.currentArtist = artistName;
      // Cleared first, so outside display mode 0 the shared field holds no album art left from an
      // earlier track.
      MainActivity.currentAlbumArt = "";

      if (ArtistMediaPanel.this.playerLayout.getVisibility() == View.GONE) {
          ArtistMediaPanel.this.playerLayout.setVisibility(View.VISIBLE);
      }

      this.playButton.setBackgroundResource(R.drawable.bt_playback_pause);
      this.songNameView.setText(songName);
      this.artistView.setText(artistName);
      this.positionView.setText("0:00");
      // Only display mode 0 loads album art; in other modes the image view keeps what it showed
      // before.
      if (ArtistMediaPanel.this.activity.displayMode == 0)
      {
          String albumArt = ((Song)this.tracks.get(index)).albumArt;
          Bitmap loaded = MediaUtils.loadAlbumArt(this.activity, albumArt);
          ArtistMediaPanel.this.albumArtView.setImageBitmap(loaded);
          MainActivity.currentAlbumArt = albumArt;
      }

      try {
      	// Stops and releases whatever player is current, from any screen, before a new one is made
      	// for this track; a released player cannot be used again.
      	if ((MainActivity.mediaPlayer != null) && (MainActivity.mediaPlayer.isPlaying()))
              MainActivity.mediaPlayer.stop();
          if (MainActivity.mediaPlayer != null)
              MainActivity.mediaPlayer.release();
          MainActivity.mediaPlayer = new MediaPlayer();
          MainActivity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
          {
            @Override
            public final void onCompletion(MediaPlayer player) {
              ArtistMediaPanel.this.playButton.setBackgroundResource(R.drawable.bt_playback_play);
              ArtistMediaPanel.this.cancelNotification();
            }
          });
          // A source that fails while it loads hides the panel, as one that can't be opened;
          // returning false calls the completion listener too.
          MainActivity.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
          {
            public final boolean onError(MediaPlayer player, int what, int extra) {
              ArtistMediaPanel.this.playerLayout.setVisibility(View.GONE);
              Toast.makeText(ArtistMediaPanel.this.activity, R.string.freemusic_file_error, Toast.LENGTH_SHORT).show();
              return false;
            }
          });
          this.seekBar.setEnabled(false);
      	this.seekBar.setProgress(0);
          this.seekBar.setMax(100);
          // The refresh loop starts now; while the track is preparing, isPlaying is false, so the
          // loop only reposts itself.
          scheduleProgressUpdate();

           MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Uri uri = Uri.parse(url);
                // Shown before the source is set so the play button ignores taps during loading;
                // onPrepared hides it again.
                ArtistMediaPanel.this.loadingBar.setVisibility(View.VISIBLE);
                MainActivity.mediaPlayer.setDataSource(ArtistMediaPanel.this.activity, uri);
                // Returns at once; playback begins in onPrepared below.
                MainActivity.mediaPlayer.prepareAsync();
                MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                  public final void onPrepared(MediaPlayer player) {
                    // Starts as soon as loading ends, then shows the duration and enables seeking,
                    // which needs a known length.
                    MainActivity.mediaPlayer.start();
                    ArtistMediaPanel.this.durationView.setText(MediaUtils.formatTime(MainActivity.mediaPlayer.getDuration()));
                    ArtistMediaPanel.this.loadingBar.setVisibility(View.GONE);
                    ArtistMediaPanel.this.seekBar.setEnabled(true);

                    NotificationManager notifManager = (NotificationManager)ArtistMediaPanel.this.activity.getSystemService(Context.NOTIFICATION_SERVICE);

                    int icon = R.drawable.ic_launcher;
                    CharSequence tickerText = "Playing " + MainActivity.currentTitle;
                    long when = System.currentTimeMillis();

                    Notification notification = new Notification(icon, tickerText, when);

                    Context context = ArtistMediaPanel.this.activity;
                    CharSequence contentText = "Playing " + MainActivity.currentTitle;
                    Intent notificationIntent = new Intent(ArtistMediaPanel.this.activity, ArtistsActivity.class);

                    notification.flags = Notification.FLAG_ONGOING_EVENT; //shown as ongoing
                    notification.flags |= Notification.FLAG_NO_CLEAR; //not removed by "clear all"
                    notification.flags |= Notification.FLAG_AUTO_CANCEL; //cancel when user clicks it in panel

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(ArtistMediaPanel.this.activity, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle("Music Downloader").setContentText(contentText).setContentIntent(contentIntent).build();

                    final int MY_NOTIFICATION_ID=1;
                    // Posts the ongoing notification under id 1, with the same content the play
                    // button builds on resume.
                    notifManager.notify(MY_NOTIFICATION_ID, notification);
                  }
                });
      	} catch (IOException exception) {
      		exception.printStackTrace();
              Log.e("PanelArtistMedia.playSong", exception.toString());
              playerLayout.setVisibility(View.GONE);
              Toast.makeText(activity, R.string.freemusic_file_error, Toast.LENGTH_SHORT).show();
      	}
  }

  public final void scheduleProgressUpdate()
  {
    // Queues progressUpdater after 100 ms; from then on it reposts itself every 150 ms.
    this.handler.postDelayed(this.progressUpdater, 100L);
  }

  /**
   * Left empty: dragging moves only the thumb, and the seek happens once, in onStopTrackingTouch.
   */
  public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
  {
  }

  public final void onStartTrackingTouch(SeekBar bar)
  {
    // Stops the refresh so it does not pull the thumb back to the playing position during the
    // drag.
    this.handler.removeCallbacks(this.progressUpdater);
  }

  public final void onStopTrackingTouch(SeekBar bar)
  {
    this.handler.removeCallbacks(this.progressUpdater);
    int duration=MainActivity.mediaPlayer.getDuration();
    // The bar value is turned into the position that seekTo and formatTime receive, using the
    // current track's duration.
    int position	=MediaUtils.percentToMs(bar.getProgress(), duration);
    MainActivity.mediaPlayer.seekTo(position);
    MainActivity.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
    {
      // Playback starts once the seek completes, so it goes on from the new point.
      public final void onSeekComplete(MediaPlayer player) {
        MainActivity.mediaPlayer.start();
      }
    });
    // The label shows the target position at once instead of waiting for the next refresh.
    this.positionView.setText(MediaUtils.formatTime(position));
    scheduleProgressUpdate();
  }

  /**
   * Removes notification id 1, posted by the play button and onPrepared; called on pause and when
   * a track ends.
   */
  public final void cancelNotification()
  {
    NotificationManager manager = (NotificationManager)this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.cancel(1);
  }
}
