/*
 * Robolectric tests of background work against the test server from WithServer. They cover the
 * listening service posting notifications, badge and sounds; each push message type; location
 * upload; push token storage and sending; the boot receiver; and the Exit screen. The app reports
 * back from worker threads, so tests poll with Phone.waitUntil, which idles the main looper
 * between checks.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import priviNor.firebaseservices.MyFirebaseIdService;
import priviNor.firebaseservices.MyFirebaseMessagingService;

/** The service, push messages, the token, the receiver and Exit. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends WithServer {
    /**
     * app comes from WithServer; the shadow of this manager lists what has been posted, by id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        MyService.setPhoneNumber(app, "0912345678");
        // queueMusicList and music_flag are static, so they outlive a test and are reset before
        // each one.
        PhoneWebService.queueMusicList.clear();
        PhoneWebService.music_flag = true;
    }

    /**
     * Returns null when nothing is posted under the id, which lets waitUntil keep polling instead
     * of failing.
     */
    private String textOf(int id) {
        Notification shown = shadowOf(notifications).getNotification(id);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void waitForNotification(int id, String text) {
        Phone.waitUntil("notification " + id + " saying " + text, () -> textOf(id) != null && textOf(id).contains(text));
    }

    @Test
    public void theServicePostsNewEventsWithBadgeAndKeepsThePushConnectionAlive() {
        // One create and start is enough for the service to fetch from the server and post on its
        // own.
        Robolectric.buildService(PhoneListenService.class).create().startCommand(0, 1);
        waitForNotification(16, "快樂安親班 王小明到班簽到");
        waitForNotification(48, "王小明的明天安親A班照常上課");
        // For this number, nothing may be posted under id 32, while ids 16 and 48 are.
        assertEquals(null, textOf(32));
        String channel = shadowOf(notifications).getNotification(16).getChannelId();
        assertEquals("HelloQbby", notifications.getNotificationChannel(channel).getName().toString());
        // Phone.badge reads the count from the last badge broadcast, so this waits until the final
        // update says 3.
        Phone.waitUntil("the badge", () -> Phone.badge() == 3);
        assertTrue(MyService.getNewMessage(app) > 0);
        Phone.waitUntil("the sounds", () -> Phone.sounds() == 2);
        // The intent saved in the notification's PendingIntent is handed to onNewIntent, as a tap
        // would, and must switch the menu to tab index 2.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(16).contentIntent).getSavedIntent();
        MainMenu menu = openMainMenu();
        menu.onNewIntent(opened);
        assertEquals(2, menu.getTabHost().getCurrentTab());
        assertEquals("學員上課出席記錄", ((TextView) menu.findViewById(R.id.funName)).getText().toString());
        boolean heartbeat = false;
        // The loop ORs over every broadcast sent, so a single MCS heartbeat anywhere among them
        // passes.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            heartbeat |= "com.google.android.intent.action.MCS_HEARTBEAT".equals(sent.getAction());
        }
        assertTrue(heartbeat);
    }

    @Test
    public void eachPushTypePostsItsNotice() {
        assertEquals(10, PhoneWebService.InsertPhoneLog2("1", "0912345678", ""));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Types * and 0 both post under id 1, so the second wait checks that the newer text
        // replaced the older one.
        push(service, "*", "2", "有新版本");
        waitForNotification(1, "有新版本");
        push(service, "0", "學校通知", "明天提早放學");
        waitForNotification(1, "明天提早放學");
        push(service, "1", "", "");
        waitForNotification(16, "王小明到班簽到");
        push(service, "2", "", "");
        waitForNotification(32, "王小明家長來電接送");
        push(service, "3", "", "");
        waitForNotification(48, "明天安親A班照常上課");
        Phone.waitUntil("the badge", () -> Phone.badge() == 4);
        push(service, "21", "", "");
        // Types 21, 22, 31 and 32 all post under id 0, each replacing the one before.
        waitForNotification(0, "寶貝已由家長接走!");
        push(service, "22", "", "");
        waitForNotification(0, "寶貝已回到家!");
        push(service, "31", "", "");
        waitForNotification(0, "寶貝有校車上車通知喔!");
        push(service, "32", "", "");
        waitForNotification(0, "寶貝有校車下車通知喔!");
        // For type 23 only the sound queue is checked: exactly one entry, the value 9, must be
        // added at its end.
        int queued = PhoneWebService.queueMusicList.size();
        push(service, "23", "", "");
        assertEquals(queued + 1, PhoneWebService.queueMusicList.size());
        assertEquals(Integer.valueOf(9), PhoneWebService.queueMusicList.getLast());
    }

    @Test
    public void withVoiceOffNoSoundIsQueued() {
        // With voice off, a type 31 push posts nothing under id 0, and type 23 queues no sound.
        MyService.setSpeakType(app, false);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push(service, "31", "", "");
        push(service, "23", "", "");
        assertTrue(PhoneWebService.queueMusicList.isEmpty());
        assertEquals(null, textOf(0));
    }

    private static void push(MyFirebaseMessagingService service, String type, String title, String text) {
        // Builds a data-only message with msgType, title and msg keys and hands it straight to
        // onMessageReceived, without the platform's delivery.
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                .addData("msgType", type).addData("title", title).addData("msg", text).build());
    }

    @Test
    public void aLocationUpdateReachesTheServerWithBothCoordinates() {
        PhoneWebService.UpdateLocation("0912345678", "121.56", "25.03");
        // The two values reach the server in the order given, joined by a comma.
        assertEquals("121.56,25.03", server.location("0912345678"));
    }

    @Test
    public void aNewTokenIsStoredAndThenSentByLogo() {
        // onNewToken stores the token; it reaches the server only once Logo starts with the number
        // stored in setUp.
        Robolectric.buildService(MyFirebaseIdService.class).create().get().onNewToken("new-push-token");
        assertEquals("new-push-token", MyService.getGCMRegId(app));
        Robolectric.buildActivity(Logo.class).setup();
        Phone.waitUntil("the token on the server", () -> "new-push-token".equals(server.pushId("0912345678")));
    }

    @Test
    public void aBroadcastWhileOfflineStoresTheShutdownTime() {
        // While a network is connected the broadcast stores no shutdown time; the always-true wait
        // just idles the looper once so the receiver runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.waitUntil("the broadcast", () -> true);
        assertFalse(app.getSharedPreferences("PriviNor", 0).contains("finalShutDownTime"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the phone offline, so the next broadcast must store a time
        // in yyyy/MM/dd HH:mm:ss form.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.waitUntil("the shutdown time", () -> app.getSharedPreferences("PriviNor", 0).contains("finalShutDownTime"));
        assertTrue(MyService.getFinalShutDownTime(app).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void exitClosesAndClearsNotificationsOnlyWhenConfirmed() {
        // A notification is posted first, so the test can tell whether Exit clears it.
        notifications.notify(16, new Notification.Builder(app, "priviNor.main").setContentText("x").build());
        Exit exit = Robolectric.buildActivity(Exit.class).setup().get();
        Phone.waitForDialog("您是否確定要結束?");
        Phone.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isFinishing());
        assertEquals(1, shadowOf(notifications).size());
        // The negative click closed the first dialog, so a fresh Exit is built to test the
        // positive button, which must finish it and clear all notifications.
        Exit again = Robolectric.buildActivity(Exit.class).setup().get();
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }
}
