/*
 * Runs the single start method through JUnit from main, so that the runner named in RunWith
 * provides the Android sandbox, and then opens the app the way a launcher would and reports its
 * first screen. start creates a SoundPlayerService and registers its binder for binding. It then
 * builds MainActivity through setup (create, start, resume), runs the main looper for a second,
 * prints the toolbar title and the text of each visible list row through texts, and draws the
 * decor view into a PNG. main exits with 0 only when the run records no failures.
 */
package com.daldeza.ringtones;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a launcher would (MyApplication from the manifest, MainActivity
 * created, started and resumed, the main looper run past the 500 ms ad start), prints what the
 * screen holds and saves a picture of the window as target/start-screen.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // JUnitCore is used rather than calling start directly, so that RobolectricTestRunner sets
        // up the sandbox that start needs; each failure's stack trace is printed before the exit
        // code is chosen.
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The host's part: Android would create the service that MainActivity binds to.
        SoundPlayerService service = Robolectric.buildService(SoundPlayerService.class).create().get();
        // Registers the service's binder for that component, so the activity's bindService call
        // connects to this service instance.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SoundPlayerService.class), service.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of main-looper time passes the delayed ad start, so the printed rows and the
        // saved picture include the ad views.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View window = activity.getWindow().getDecorView();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ListView list = activity.findViewById(R.id.sound_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Row numbers are adapter positions: getChildAt counts from the first visible row, so
            // the first visible position is added to the child index.
            System.out.println("Row " + (list.getFirstVisiblePosition() + i) + ": " + texts(list.getChildAt(i)));
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream throws if it is
        // missing and the run then counts as a failure.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Joins non-empty texts with " | ": the separator goes in only when something has
                // already been collected and the new text is not empty, so children with the texts
                // "", "Bell", "" and "0:01" give "Bell | 0:01"; a view that is neither a TextView
                // nor a ViewGroup adds "".
                all.append(all.length() > 0 && !text.isEmpty() ? " | " : "").append(text);
            }
        }
        return all.toString();
    }
}
