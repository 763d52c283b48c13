/*
 * Drives the app from its first screen to the second under Robolectric and records each one. The
 * phone is set up and the server started before any activity is built. Logo is set up, and the
 * test waits until Logo asks for another activity. The test then builds that activity itself from
 * the recorded intent, because Robolectric does not launch it. The server is stopped last.
 */
package priviNor.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import schoolserver.SchoolServer;

/**
 * The start: launches the launcher activity on Robolectric's phone, with the school server's
 * stand-in as its server, follows it to each next screen, prints what each shows and saves a
 * picture of it under target/.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.install();
        SchoolServer server = Phone.startServer();
        Activity logo = Robolectric.buildActivity(Logo.class).setup().get();
        // Peeking leaves the intent queued, so getNextStartedActivity below can still take it.
        Phone.waitUntil("the splash to move on", () -> shadowOf(app).peekNextStartedActivity() != null);
        show(1, logo);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The recorded intent itself is passed in, so the new screen gets its extras. asSubclass
        // fails if the named class is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Phone.waitUntil("the screen to settle", () -> true);
        show(2, screen);
        Phone.tearDown(server);
    }

    private static void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        System.out.println("== Screen " + n + ": " + name + "\n" + Phone.texts(root) + Phone.dialogText());
        // createBitmap throws if the decor view has a width or height of zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist. A name such as start-1-Logo.png is overwritten
        // on each run.
        try (FileOutputStream out = new FileOutputStream("target/start-" + n + "-" + name + ".png")) {
            // The quality argument is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
