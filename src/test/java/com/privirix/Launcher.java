/*
 * Walks the app's launch path in a Robolectric host. It starts from the activity the package
 * manager resolves as this package's launch intent. For up to five screens it pumps the main
 * looper, saves a picture of the top screen and then follows whatever activity that screen
 * started. A StubServer is started on 8089 only when the port is free, and the finally block stops
 * it only when this run started it, so a backend already running is left alone.
 */
package com.privirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app in its host as a tap on its icon does: the manifest's launcher activity, then each
 * screen it opens, until the home screen is up. Saves a PNG of each screen under target/screenshots and
 * prints the screen on top. Not part of the test run: mvn test -Dtest=Launcher (see README).
 * Starts the backend stand-in on the port base_host names when nothing listens there.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        StubServer server = null;
        // Binding a ServerSocket is the probe: success means nothing listens on 8089, and the
        // socket is closed before StubServer.start so the port is free again; a bind failure lands
        // in the catch with server still null.
        try (ServerSocket probe = new ServerSocket(8089)) {
            probe.close();
            server = StubServer.start(8089);
        } catch (IOException inUse) {
            // a backend stand-in is already running there
        }
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            for (int screen = 1; screen <= 5; screen++) {
                // each screen gets 2 s for its replies before its picture; 6 s at most to open the next
                Intent next = null;
                // Runs at least 100 rounds and at most 300. If a started activity appears at round
                // 40, the loop still runs on to 100; if none ever appears, it stops at 300 with
                // next null, which ends the walk once that screen is saved.
                for (int i = 0; i < 300 && (next == null || i < 100); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                    next = shadowOf(top).peekNextStartedActivity();
                }
                save(top, screen);
                System.out.println("screen " + screen + ": " + top.getClass().getName());
                if (next == null) {
                    break;
                }
                // Takes the intent off the shadow's queue; the peek in the loop only looked at it.
                next = shadowOf(top).getNextStartedActivity();
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("on top: " + top.getClass().getName());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void save(Activity activity, int screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap refuses a zero width or height, so a decor view that was never laid out
        // still gets a 1×1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The screenshot.dir system property overrides the folder; a third screen that is
        // HomeActivity is saved as 3-HomeActivity.png.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
