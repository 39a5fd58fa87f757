// Stand-in host: puts this machine in the device's and the servers' place for the app under
// Robolectric: the local server, media info for MediaPlayer, AsyncTasks run where they are
// started, and the media provider.
package device;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

public final class Host {
    public static MediaProvider setUp(boolean samples) throws IOException {
        MusicServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return MediaProvider.install(samples);
    }
}
