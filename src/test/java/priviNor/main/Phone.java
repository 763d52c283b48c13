package priviNor.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** The phone's and the user's part in the tests: the server, permissions, waiting, reading the screen. */
public class Phone {
    public static final String IMEI = "356938035643809";
    public static final String IMSI = "466920123456789";

    /** Starts the server's stand-in on a free port and points the app at it. */
    public static SchoolServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SchoolServer server = new SchoolServer(0);
        MyService.setSiteUrl(app, server.siteUrl());
        HttpConnect.host = server.siteUrl();
        return server;
    }

    /**
     * Lets the app's calls in flight end, checks that the app's worker threads ended with them
     * (none is left in a message loop), closes every dialog and stops the server.
     */
    public static void tearDown(SchoolServer server) {
        waitUntil("the app's calls to end", () -> server.idleMillis() > 300);
        waitUntil("the app's worker threads to end", () -> loopingThreads() == 0);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        waitUntil("the dialogs to close", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) return false;
            return true;
        });
        server.stop();
    }

    /**
     * How many plain threads wait in a message loop: the app's workers that never ended. The main
     * thread and the platform's HandlerThreads (such as the one of SharedPreferences, in this test's
     * sandbox or another's) loop by design.
     */
    public static int loopingThreads() {
        int n = 0;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Looper.getMainLooper().getThread() || isHandlerThread(thread.getKey().getClass())) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private static boolean isHandlerThread(Class<?> type) {
        return type != null && (type.getName().equals("android.os.HandlerThread") || isHandlerThread(type.getSuperclass()));
    }

    /** What the phone does at install and start: grant what the app asks for, start its providers. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei(IMEI);
        shadowOf(telephony).setSubscriberId(IMSI);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "priviNor.main.firebaseinitprovider");
        try {
            // FileProvider keeps the folders it maps in a static cache; each test's phone has new ones.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("priviNor.main.fileprovider", android.content.pm.PackageManager.GET_META_DATA));
        try {
            // As on Android, URLConnection.getContent() hands over the stream for any type.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set once for the whole test run
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        PLAYERS.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
        // A home screen that shows launcher badges.
        addComponent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "Home");
        addComponent(new Intent(BADGE), "Badges");
    }

    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private static void addComponent(Intent intent, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.launcher";
        info.activityInfo.name = "org.example.launcher." + name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static final List<ShadowMediaPlayer> PLAYERS = new CopyOnWriteArrayList<ShadowMediaPlayer>();

    /** How many sounds the app has loaded to play. */
    public static int sounds() {
        int n = 0;
        for (ShadowMediaPlayer player : PLAYERS) if (player.getState() != ShadowMediaPlayer.State.IDLE) n++;
        return n;
    }

    /** The count the launcher badge shows now, or -1 before any. */
    public static int badge() {
        int count = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE.equals(intent.getAction())) count = intent.getIntExtra("badge_count", -1);
        }
        return count;
    }

    /** Runs the main thread until the condition holds; fails after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text a view shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The dialog on top: the newest one that shows, or null. */
    public static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) top = dialog;
        return top;
    }

    /** The text of the dialog on top, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = topDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    public static void waitForDialog(final String text) {
        waitUntil("a dialog saying " + text, () -> dialogText().contains(text));
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog on top. */
    public static void clickDialog(int which) {
        Dialog dialog = topDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(final String text) {
        waitUntil("a toast saying " + text, () -> ShadowToast.showedToast(text));
    }

    /** Opens the screen that the app started last, as the phone would. */
    public static <T extends android.app.Activity> T openNext(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        T activity = Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The rows a list screen shows, once it shows the given number of rows. */
    public static android.widget.ListView list(android.app.Activity screen, int rows) {
        android.widget.ListView list = screen.findViewById(R.id.ClassRoomView);
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** A field of the row that a list's adapter holds at a position. */
    @SuppressWarnings("unchecked")
    public static String field(android.widget.ListView list, int position, String key) {
        return ((java.util.Map<String, Object>) list.getAdapter().getItem(position)).get(key).toString();
    }

    /** Waits until the app's background tasks queued so far have run and reported back. */
    public static void waitForTasks() {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the background tasks", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The resource a row's image comes from, or -1 for a loaded photo. */
    public static int imageOf(View row) {
        android.graphics.drawable.Drawable image = ((android.widget.ImageView) row.findViewById(R.id.imageView1)).getDrawable();
        return image == null ? 0 : shadowOf(image).getCreatedFromResId();
    }

    /**
     * As a scrolling list does, gives the view of a row whose photo is still loading to a row
     * that shows a bundled image: that row keeps its image when the photo comes.
     */
    public static void recycleWhilePhotoLoads(android.widget.ListView list) {
        android.widget.ListAdapter rows = list.getAdapter();
        int photoRow = -1, otherRow = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            waitForTasks();
            if (imageOf(row) == -1) photoRow = i;
            else if (imageOf(row) > 0) otherRow = i;
        }
        org.junit.Assert.assertTrue("a row with a photo and one without", photoRow >= 0 && otherRow >= 0);
        int bundled = imageOf(rows.getView(otherRow, null, list));
        View recycled = rows.getView(otherRow, rows.getView(photoRow, null, list), list);
        waitForTasks();
        org.junit.Assert.assertEquals(bundled, imageOf(recycled));
    }

    /** The texts of a list's row. */
    public static String row(android.widget.ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Types into a field of a screen. */
    public static void type(android.app.Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** The class name of the next screen started, waiting for it. */
    public static String nextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil("the next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
