/*
 * Robolectric tests of three list screens and the reminder detail screen against WithServer's test
 * server, all signed in as 0912345678 by setUp. The tests read rows, images and stored fields
 * through the Phone helpers, tap rows and check the dialogs, toasts and server calls that result.
 * tapAfterAFailedLoad points the site URL at a closed port, forces a reload, then restores the URL
 * before tapping. In this way a tap is checked against rows left over from the earlier load.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sign-in records, the pickup call log and the reminders. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends WithServer {

    @Before
    public void setUp() {
        MyService.setPhoneNumber(app, "0912345678");
    }

    @Test
    public void signInsAndSignOutsShowTheirLetters() {
        CheckListQuery screen = Robolectric.buildActivity(CheckListQuery.class).setup().get();
        // The four rows include sign-ins at 0 and sign-outs at 2, told apart by the news and boy64
        // images.
        ListView list = Phone.list(screen, 4);
        assertTrue(Phone.row(list, 0).startsWith("快樂安親班 安親A班\n王小明 已於"));
        assertEquals(R.drawable.news, Phone.imageOf(list.getAdapter().getView(0, null, list)));
        assertEquals(R.drawable.boy64, Phone.imageOf(list.getAdapter().getView(2, null, list)));
        shadowOf(list).performItemClick(0);
        Phone.waitForDialog("王小明學員簽到通知");
        assertTrue(Phone.dialogText().contains("貴子弟就讀的安親A班"));
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(list).performItemClick(2);
        Phone.waitForDialog("王小明學員簽退通知");
    }

    @Test
    public void todaysPickupIsMarkedPickedUpThenHome() {
        // The pickup is written to the server before the screen opens, so the log's first row is
        // today's call.
        assertEquals(10, PhoneWebService.InsertPhoneLog2("1", "0912345678", "1"));
        PhoneLogQuery screen = Robolectric.buildActivity(PhoneLogQuery.class).setup().get();
        ListView list = Phone.list(screen, 2);
        assertTrue(Phone.row(list, 0).contains("王小明 家長來電接送（正門）\n今天 "));

        shadowOf(list).performItemClick(0);
        Phone.waitForDialog("我們已經確認您的接送通知\n隨後將依規定進行廣播作業");
        // The negative button marks the child as picked up; the row's news_flag4 turns "False"
        // only after the list reloads, hence the wait.
        Phone.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        Phone.waitForToast("提示：已完成接送設定！");
        Phone.waitUntil("the reload", () -> Phone.field(list, 0, "news_flag4").equals("False"));
        shadowOf(list).performItemClick(0);
        // Once picked up, the negative button is hidden on the next open.
        assertEquals(View.GONE, button(DialogInterface.BUTTON_NEGATIVE));
        // Neutral marks the child home, setting news_flag3, after which neither action is offered.
        Phone.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        Phone.waitForToast("提示：已完成到家設定！");
        Phone.waitUntil("the reload", () -> Phone.field(list, 0, "news_flag3").equals("True"));
        shadowOf(list).performItemClick(0);
        assertEquals(View.GONE, button(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(View.GONE, button(DialogInterface.BUTTON_NEUTRAL));
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);

        shadowOf(list).performItemClick(1);
        // The older row never offers the home action.
        assertEquals(View.GONE, button(DialogInterface.BUTTON_NEUTRAL));
    }

    /**
     * Returns the visibility of one button of the pickup dialog, waiting first for that dialog to
     * be on top.
     */
    private static int button(int which) {
        Phone.waitForDialog("家長來電接送通知");
        return ((AlertDialog) Phone.topDialog()).getButton(which).getVisibility();
    }

    @Test
    public void aReminderShowsPicturesAndRecordsVoteAndReply() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        ListView list = Phone.list(news, 3);
        // Row 2's long text is cut and ends in "...", followed by its send date.
        assertTrue(Phone.row(list, 2).startsWith("快樂安親班 (全校)\n本週五舉辦親子活動，請回覆是否參...\n發送日期 "));
        shadowOf(list).performItemClick(2);
        Content content = Phone.openNext(Content.class);
        String shown = Phone.texts(content.getWindow().getDecorView());
        assertTrue(shown.contains("本週五舉辦親子活動") && shown.contains("圖片 (1)") && shown.contains("參加\n不參加\n"));
        // Only two options are offered, so the third button stays hidden.
        assertEquals(View.GONE, content.findViewById(R.id.btn_3).getVisibility());

        content.findViewById(R.id.btn_1).performClick();
        // The first option is sent as a vote; the chosen button turns red and the other yellow.
        Phone.waitUntil("the vote", () -> calls("UpdateAppNewsStatus") == 1);
        assertEquals(R.drawable.btn_red, shadowOf(content.findViewById(R.id.btn_1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_yellow, shadowOf(content.findViewById(R.id.btn_2).getBackground()).getCreatedFromResId());
        Phone.type(content, R.id.reply_content, "會準時到");
        // A typed reply plus the second option is sent as an update, confirmed by the toast.
        content.findViewById(R.id.btn_2).performClick();
        Phone.waitForToast("提示：您已更新回覆！");

        // A fresh screen reloads from the server, showing that both the option and the text were
        // stored.
        News again = Robolectric.buildActivity(News.class).setup().get();
        ListView rows = Phone.list(again, 3);
        assertEquals("不參加", Phone.field(rows, 2, "reply"));
        assertEquals("會準時到", Phone.field(rows, 2, "reply_content"));
    }

    /**
     * Opens a list screen, loads the list again while the server can't be reached (which leaves
     * the rows as they were) and taps a row.
     */
    private ListView tapAfterAFailedLoad(Class<? extends Activity> screen, int rows, int row) throws IOException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        ListView list = Phone.list(controller.get(), rows);
        // Binding port 0 lets the system pick a free port; closing it leaves a local port with
        // nothing listening, so the reload's connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        MyService.setSiteUrl(app, "http://127.0.0.1:" + closed.getLocalPort() + "/BabyCareService/");
        // Pause and resume make the screen load its list again, now against the dead URL.
        controller.pause().resume();
        // The wait is fixed at 500 ms of wall time, because a failed load leaves nothing on screen
        // to poll for.
        long end = System.currentTimeMillis() + 500;
        Phone.waitUntil("the load to fail", () -> System.currentTimeMillis() > end);
        // Restored before the tap, so the tap's own requests reach the test server.
        MyService.setSiteUrl(app, server.siteUrl());
        shadowOf(list).performItemClick(row);
        return list;
    }

    @Test
    public void rowsKeepTheirImagesAndOpenWhatTheyShowAfterAFailedLoad() throws IOException {
        // Row 2 must still open the sign-out notice, matching what the row shows.
        ListView signs = tapAfterAFailedLoad(CheckListQuery.class, 4, 2);
        Phone.waitForDialog("王小明學員簽退通知");
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.recycleWhilePhotoLoads(signs);

        // A pickup is needed so the log has the two rows the helper expects.
        assertEquals(10, PhoneWebService.InsertPhoneLog2("1", "0912345678", "1"));
        ListView calls = tapAfterAFailedLoad(PhoneLogQuery.class, 2, 1);
        Phone.waitForDialog("家長來電接送通知");
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.recycleWhilePhotoLoads(calls);

        ListView reminders = tapAfterAFailedLoad(News.class, 3, 2);
        Content content = Phone.openNext(Content.class);
        assertTrue(Phone.texts(content.getWindow().getDecorView()).contains("本週五舉辦親子活動"));
        Phone.recycleWhilePhotoLoads(reminders);

        // The pickup screen: a tap on the second school reads the row it shows.
        tapAfterAFailedLoad(PhoneCall.class, 2, 1);
    }

    @Test
    public void aReminderWithoutOptionsIsAcknowledged() {
        News news = Robolectric.buildActivity(News.class).setup().get();
        // Row 1 is a reminder without options; it gets a single acknowledge button instead of
        // choices.
        shadowOf(Phone.list(news, 3)).performItemClick(1);
        Content content = Phone.openNext(Content.class);
        assertEquals("了解", ((android.widget.Button) content.findViewById(R.id.btn_1)).getText().toString());
        content.findViewById(R.id.btn_1).performClick();
        Phone.waitUntil("the reply", () -> calls("UpdateAppNewsStatus") == 1);
        // The acknowledgement is on record, so a further reply counts as a change.
        assertEquals(2, PhoneWebService.UpdateAppNewsStatus("0912345678", "2", "了解"));
    }
}
