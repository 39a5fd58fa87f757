// The start: launches the app's main screen under Robolectric, in place of a device, on the
// stand-ins of this folder; runs one online search, prints what each tab lists and what the
// tracking server got, and saves the screen to target/device.png. Run: mvn -q test -Dtest=Device
package device;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.elvimex.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each pager page comes from Host.page, and each row view is built fresh from its adapter and
 * walked depth first by collectTexts, which keeps non-empty TextView texts and joins them with " |
 * ". The main looper is idled after the search and again after selecting tab 3, so that queued
 * work finishes before anything is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    @Test
    public void start() throws Exception {
        Host.setUp(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.getItem(0).getActionView()).setQuery("rain", true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String[] tabs = { "Search \"rain\"", "Artists", "Albums", "Songs", "Genres" };
        for (int i = 0; i < tabs.length; i++) {
            AdapterView<?> list = Host.page(activity, i);
            System.out.println(tabs[i] + ":");
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                List<String> texts = new ArrayList<String>();
                collectTexts(list.getAdapter().getView(row, null, list), texts);
                System.out.println("  " + String.join(" | ", texts));
            }
        }
        for (String line : MusicServer.trackingLines) {
            System.out.println("Tracking server got: " + line);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/device.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/device.png");
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
