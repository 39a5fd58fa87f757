// Stand-in host: puts this machine in the device's and the servers' place for the app under
// Robolectric: the local server, media info for MediaPlayer, AsyncTasks run where they are
// started, and the media provider.
package device;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.elvimex.listenmusic.R;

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

    /** The list or grid of a pager page */
    public static AdapterView<?> page(FragmentActivity activity, int position) {
        View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.freemusic_vpPager + ":" + position).getView();
        View list = view.findViewById(R.id.freemusic_lvList);
        return (AdapterView<?>) (list != null ? list : view.findViewById(R.id.freemusic_gvList));
    }
}
