/*
 * Robolectric tests of the class list and its lesson times against the test server: the rows
 * shown, leave on a lesson, and the pickup call with its refusals. The stored parent number
 * decides which classes and lessons the server returns, so each test picks one. Lists fill from
 * background calls, so Phone.list waits for the expected row count before reading.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomTest extends WithServer {

    /** Opens the classes of a parent and the lesson times of the class in the given row. */
    private LessonTime lessonsOf(String phone, int rows, int row) {
        // The number is stored before setup because ClassRoom reads it when it starts; the row
        // click starts LessonTime, which openNext builds from the started intent.
        MyService.setPhoneNumber(app, phone);
        ClassRoom classes = Robolectric.buildActivity(ClassRoom.class).setup().get();
        ListView list = Phone.list(classes, rows);
        shadowOf(list).performItemClick(row);
        return Phone.openNext(LessonTime.class);
    }

    @Test
    public void classesLeadToLessonTimesAndLeaveIsRecorded() {
        MyService.setPhoneNumber(app, "0912345678");
        ClassRoom classes = Robolectric.buildActivity(ClassRoom.class).setup().get();
        ListView list = Phone.list(classes, 3);
        assertEquals("快樂安親班\n安親A班\n王小明\n", Phone.row(list, 0));
        assertEquals("陽光才藝班\n鋼琴班\n王小美\n", Phone.row(list, 2));
        // A reused row view must keep its bundled image while another row's photo is still
        // loading.
        Phone.recycleWhilePhotoLoads(list);
        shadowOf(list).performItemClick(0);
        LessonTime lessons = Phone.openNext(LessonTime.class);
        assertTrue(Phone.texts(lessons.getWindow().getDecorView()).contains("快樂安親班\r\n安親A班 王小明\r\n授課時段"));
        ListView times = Phone.list(lessons, 3);
        assertEquals("上課", Phone.field(times, 2, "lesson_type"));

        shadowOf(times).performItemClick(2);
        // Picking the first leave entry sends it to the server; the row's lesson_type changes only
        // when the answer arrives, hence the wait.
        shadowOf((AlertDialog) Phone.topDialog()).clickOnItem(0);
        Phone.waitUntil("the leave to show", () -> Phone.field(times, 2, "lesson_type").equals("請假：病假"));
        assertTrue(Phone.row(times, 2).contains("請假：病假"));
    }

    @Test
    public void leaveIsRefusedForAPastDayAndWhereTheSchoolHasNotOpenedIt() {
        LessonTime lessons = lessonsOf("0912345678", 3, 0);
        ListView times = Phone.list(lessons, 3);
        shadowOf(times).performItemClick(0);
        // Row 0's lesson is in the past, so the second leave entry is refused with a toast that
        // names that row's lesson_week.
        shadowOf((AlertDialog) Phone.topDialog()).clickOnItem(1);
        Phone.waitForToast("提示：" + Phone.field(times, 0, "lesson_week") + "是過去日期！");

        LessonTime closed = lessonsOf("0912345678", 3, 2);
        shadowOf(Phone.list(closed, 1)).performItemClick(0);
        shadowOf((AlertDialog) Phone.topDialog()).clickOnItem(2);
        Phone.waitForToast("提示：尚未開放APP請假！");
    }

    @Test
    public void pickupAsksForTheDoorAndIsSentOnce() {
        LessonTime lessons = lessonsOf("0912345678", 3, 0);
        lessons.findViewById(R.id.btn_PhoneCall).performClick();
        Phone.waitForDialog("您預定在那裡接送?");
        // Neutral picks a place and sends once. The second request, this time by the negative
        // button, is refused as a repeat within one minute.
        Phone.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        Phone.waitForToast("提示：已完成廣播作業！");
        assertTrue(server.methods().contains("InsertPhoneLogOneStudentWithLocation"));
        lessons.findViewById(R.id.btn_PhoneCall).performClick();
        Phone.waitForDialog("您預定在那裡接送?");
        Phone.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        Phone.waitForToast("注意：一分鐘內重複無效！");
    }

    @Test
    public void pickupNeedsASignedInPupilAndTheSchoolsPermission() {
        // For this number the pupil has not signed in, so the request is refused after the place
        // is chosen.
        LessonTime absent = lessonsOf("0945678901", 2, 0);
        absent.findViewById(R.id.btn_PhoneCall).performClick();
        Phone.waitForDialog("您預定在那裡接送?");
        Phone.clickDialog(DialogInterface.BUTTON_NEUTRAL);
        Phone.waitForToast("注意：未到課或未簽到無效！");

        // This number lacks the school's permission, which is reported in a dialog instead of a
        // toast.
        LessonTime notAllowed = lessonsOf("0934567890", 1, 0);
        notAllowed.findViewById(R.id.btn_PhoneCall).performClick();
        Phone.waitForDialog("很抱歉,未取得使用授權!");
    }

    @Test
    public void aClassWithoutLessonsSaysSo() {
        // Row 1 for this number has no lesson times, so only the toast is checked and the returned
        // screen goes unused.
        lessonsOf("0945678901", 2, 1);
        Phone.waitForToast("提示：查無班級授課時段!");
    }
}
