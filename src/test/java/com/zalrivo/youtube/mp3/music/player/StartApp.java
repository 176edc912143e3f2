/*
 * Drives the app the way a device would and reports what it shows. launch resolves and starts the
 * launcher activity. settle pumps the main looper until the app goes quiet and hands over any
 * activity or service the app started. show prints the visible texts and saves a picture. The
 * services map is shared across settle calls and cleared by launch, so a test calls launch first,
 * then alternates clicks with settle before each show, since show only reads what the last settle
 * left on screen.
 */
package com.zalrivo.youtube.mp3.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * The start command (README): runs the app in Robolectric, its host here, with the stand-in server. It launches
 * the launcher activity as Android would, delivers the activities and services the app starts (Robolectric only
 * records them), prints the texts each screen shows and writes PNGs of them to target/. Run only by name:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Keyed by service class name with one created controller per class, so a later start of the
     * same service reaches the same instance through startCommand instead of building it again.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the stand-in server and the activity the manifest names for MAIN/LAUNCHER. */
    static Activity launch() throws Exception {
        StandInServer.startOnce();
        services.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks the package manager which activity of this package answers MAIN/LAUNCHER; if the
        // manifest names none, resolveActivity gives null and this line throws.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // setup runs create, start, resume and makes the window visible; settle then lets the
        // first screen finish its work and delivers whatever it starts.
        return settle(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get());
    }

    /**
     * Runs the main looper while the app works, drawing frames (scrolls and animations advance while drawn) and
     * delivering what it starts; returns the activity on top.
     */
    static Activity settle(Activity top) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // 720 by 1280 pixels matches the configured 360dp by 640dp screen at xhdpi's factor of 2,
        // so views draw into this throwaway frame at their real size.
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Last request count seen, seeded with -1 so the first comparison does not match a count
        // of zero.
        int served = -1;
        // Ends after 30 seconds of wall time, or after 15 passes in a row that started nothing and
        // saw no new server request; each pass idles 100 ms of looper time and sleeps 100 ms, so a
        // quiet stretch lasts at least about 1.5 seconds.
        for (long end = System.currentTimeMillis() + 30000, quiet = 0; System.currentTimeMillis() < end && quiet < 15; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            top.getWindow().getDecorView().draw(frame);
            // At most one started activity and one started service are taken per pass; the rest
            // stay queued in Robolectric for the following passes.
            Intent activity = app.getNextStartedActivity(), service = app.getNextStartedService();
            if (service != null) {
                ServiceController<? extends Service> controller = services.get(service.getComponent().getClassName());
                if (controller == null) {
                    // create runs once per class, as Android creates a service only when it is not
                    // running yet.
                    controller = Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create();
                    services.put(service.getComponent().getClassName(), controller);
                }
                // The start id is the number of services known so far, not a per-service counter:
                // with a single service it is 1 on every start.
                controller.withIntent(service).startCommand(0, services.size());
            }
            if (activity != null) {
                // The new activity becomes the one later passes draw and settle returns; the
                // previous top is given no lifecycle call here.
                top = Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName())
                        .asSubclass(Activity.class), activity).setup().get();
            }
            // Example: a pass that starts nothing and sees the same count as the pass before
            // raises quiet from 3 to 4; any start or new request puts it back to 0.
            quiet = activity == null && service == null && served == StandInServer.requestCount() ? quiet + 1 : 0;
            served = StandInServer.requestCount();
            Thread.sleep(100);
        }
        return top;
    }

    /** Prints the texts shown on screen and writes a PNG of the window to target/NAME.png. */
    static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized from the decor view's laid-out width and height, so the PNG covers the whole
        // window; a size of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-> target/" + name + ".png");
    }

    private static void printTexts(View view) {
        // Skips a view and its whole subtree when it or an ancestor is hidden, or when no part of
        // it lies in the window, so only texts a user could see are printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out; TextView subclasses such as Button are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        show(screen, "start-help");
        System.out.println("-- the user taps " + ((TextView) screen.findViewById(R.id.btn_start)).getText());
        // performClick runs the listener at once, but what it starts is only recorded, so settle
        // must follow to deliver the next screen.
        screen.findViewById(R.id.btn_start).performClick();
        screen = settle(screen);
        for (int i = 0; i < MainActivity.tabLayoutIds.length; i++) {
            // screen is not reassigned in this loop, so every tab is looked up on the screen
            // settled after Start, even if a tab click opened another activity.
            screen.findViewById(MainActivity.tabLayoutIds[i]).performClick();
            show(settle(screen), "start-main-" + i);
        }
    }
}
