/*
 * Robolectric tests of the pickup-call screen against the test server set up by WithServer, with a
 * registered phone number chosen per test. schoolsOf opens the screen and returns its school list,
 * and pickFirstDoor makes the first tap, which answers the door dialog. shake feeds accelerometer
 * events through the shadow sensor manager and advances the shared sensorTime field, so a test's
 * shakes carry rising timestamps. Tests check the resulting toasts, dialogs, the last server
 * method, the sound count and wake-lock reuse.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest extends WithServer {
    /**
     * Taken from the inherited app context; setUp and shake both work on this one manager, so the
     * screen's listener and the test's events meet.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @Before
    public void setUp() {
        // Without a registered accelerometer, getDefaultSensor in shake would have none to build
        // events for.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    private ListView schoolsOf(String phone) {
        MyService.setPhoneNumber(app, phone);
        PhoneCall screen = Robolectric.buildActivity(PhoneCall.class).setup().get();
        // The expected row count is 2, or 1 for 0945678901: for example "0912345678" gives 2 - 0 =
        // 2 rows, and "0945678901" gives 2 - 1 = 1.
        return Phone.list(screen, 2 - (phone.equals("0945678901") ? 1 : 0));
    }

    /** A first tap on the two-door school, choosing its first door. */
    private static void pickFirstDoor(ListView schools) {
        shadowOf(schools).performItemClick(0);
        Phone.waitForDialog("您預定在那裏接送?");
        Phone.clickDialog(DialogInterface.BUTTON_NEUTRAL);
    }

    private long sensorTime;

    private void shake() {
        // SensorEvent timestamps are in nanoseconds, so each shake lands two seconds after the
        // previous one instead of repeating the same time.
        sensorTime += 2000000000L;
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The x reading of 30 is far above the 9.8 of gravity on z.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).setTimestamp(sensorTime).build());
    }

    @Test
    public void twoTapsSendThePickupRequest() {
        ListView schools = schoolsOf("0912345678");
        assertEquals("快樂安親班\n機構代碼：HAPPY00001\n接送專線：02-2345-6789\n", Phone.row(schools, 0));
        assertEquals("陽光才藝班\n機構代碼：SUNNY00002\n今日課程照常上課\n", Phone.row(schools, 1));
        pickFirstDoor(schools);
        // A single tap only selects, as this toast shows; the second tap on the same row is what
        // sends.
        assertEquals(app.getString(R.string.txt_hitCall), ShadowToast.getTextOfLatestToast());
        shadowOf(schools).performItemClick(0);
        Phone.waitForToast("提示：已完成廣播作業！");
        assertEquals("InsertPhoneLog2WithLocation", server.methods().get(server.methods().size() - 1));
        // Exactly one sound is expected from the one broadcast.
        Phone.waitUntil("the sound", () -> Phone.sounds() == 1);
    }

    @Test
    public void aShakeSendsForTheSelectedSchoolAndRepeatsAreRefused() {
        ListView schools = schoolsOf("0912345678");
        // No school is selected yet, so the shake is refused with txt_hitCall2.
        shake();
        assertEquals(app.getString(R.string.txt_hitCall2), ShadowToast.getTextOfLatestToast());
        pickFirstDoor(schools);
        // With a selection made, the same shake now sends.
        shake();
        Phone.waitForToast("提示：已完成廣播作業！");
        Phone.waitUntil("the shake's sound and the broadcast's", () -> Phone.sounds() == 2);
        // The same school is picked and sent again within the minute, which the screen refuses.
        pickFirstDoor(schools);
        shadowOf(schools).performItemClick(0);
        Phone.waitForToast("注意：一分鐘內重複！");
    }

    @Test
    public void aLongPressCancelsTheSelection() {
        ListView schools = schoolsOf("0912345678");
        pickFirstDoor(schools);
        // Called on the listener directly with no view; only the position is needed to cancel.
        schools.getOnItemLongClickListener().onItemLongClick(schools, null, 0, 0);
        assertEquals(app.getString(R.string.txt_hitCall3), ShadowToast.getTextOfLatestToast());
        shake();
        // After the cancel, a shake is refused as if nothing had been picked.
        assertEquals(app.getString(R.string.txt_hitCall2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noSignedInPupilMakesTheRequestVoid() {
        // This number's list holds a single school, per schoolsOf.
        ListView schools = schoolsOf("0945678901");
        pickFirstDoor(schools);
        shadowOf(schools).performItemClick(0);
        Phone.waitForToast("提示：學員未到課或未簽到");
    }

    @Test
    public void aSchoolWithoutPermissionRefusesTheSecondTap() {
        ListView schools = schoolsOf("0912345678");
        // The second school shows no pickup line, and two taps on it end in the no-permission
        // dialog instead of a send.
        shadowOf(schools).performItemClick(1);
        shadowOf(schools).performItemClick(1);
        Phone.waitForDialog("很抱歉,未取得使用授權!");
    }

    @Test
    public void aResumeWithoutAStopKeepsTheOneWakeLock() {
        MyService.setPhoneNumber(app, "0912345678");
        ActivityController<PhoneCall> screen = Robolectric.buildActivity(PhoneCall.class).setup();
        PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
        // Pausing and resuming without onStop must reuse the held lock; assertSame fails if a new
        // WakeLock was created.
        screen.pause().resume();
        assertSame(held, ShadowPowerManager.getLatestWakeLock());
    }
}
