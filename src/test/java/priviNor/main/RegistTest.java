/*
 * Robolectric tests of the registration screens RegistMain and Regist1 to Regist4 against
 * WithServer's test server. open builds a screen, then resets the site URL, and submit fills in a
 * field and a phone number and taps confirm. The tests check the dialogs shown and the phone
 * number, SMS code and temporary number stored through MyService. They also check the server's
 * recorded methods, outbox and devices, including the input checks that must refuse before any
 * server call and a single retry of a failed call.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistTest extends WithServer {

    /** Opens a screen; the registration screens' spinners pick a server as they come up. */
    private <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Lets the screen finish coming up, so its spinner's choice of server is made before the
        // next line replaces it.
        Phone.waitUntil("the screen", () -> true);
        // Done after the screen is up; set earlier, the spinner's pick would overwrite it and the
        // test would talk to a real server.
        MyService.setSiteUrl(app, server.siteUrl());
        return activity;
    }

    /** Fills in the screen's first field and the phone number, and taps confirm. */
    private static void submit(Activity screen, int field, String value, String phone) {
        Phone.type(screen, field, value);
        Phone.type(screen, R.id.phoneNumber, phone);
        screen.findViewById(R.id.btn_PhoneListen).performClick();
    }

    private void confirmAndExpectLogo(String phone) {
        // Confirming the success dialog must move on to Logo and store the number entered.
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Logo.class.getName(), Phone.nextScreen());
        assertEquals(phone, MyService.getPhoneNumber(app));
    }

    @Test
    public void registMainStoresTheChosenServer() {
        RegistMain screen = open(RegistMain.class);
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(2);
        // Position 2 of the spinner maps to the third server, and the web service's URL_PATH must
        // follow the stored URL.
        Phone.waitUntil("the choice", () -> MyService.getSiteUrlPosition(app) == 2);
        assertEquals("Https://s3.server.example/BabyCareService/", MyService.getSiteUrl(app));
        assertEquals(MyService.getSiteUrl(app), PhoneWebService.URL_PATH);
    }

    @Test
    public void registMainExitClearsTheSmsCodeAndTempNumber() {
        RegistMain screen = open(RegistMain.class);
        MyService.setSMSCode(app, "1234");
        MyService.setTempPhoneNumber(app, "0912345678");
        screen.findViewById(R.id.btn_Exit).performClick();
        Phone.waitForDialog("您要結束驗證嗎?");
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Exiting wipes both pending verification values, leaving empty strings, and finishes the
        // screen.
        assertEquals("", MyService.getSMSCode(app));
        assertEquals("", MyService.getTempPhoneNumber(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void regist1RegistersByPupilId() {
        Regist1 screen = open(Regist1.class);
        submit(screen, R.id.studentId, "S001", "0912345678");
        Phone.waitForDialog("恭喜您，家長身份確認成功!");
        confirmAndExpectLogo("0912345678");
        // Registering records this device's IMEI against the number on the server.
        assertEquals(Phone.IMEI, server.device("0912345678").get("IMEI"));
    }

    @Test
    public void regist1RefusesAPupilOfAnotherParent() {
        Regist1 screen = open(Regist1.class);
        submit(screen, R.id.studentId, "S003", "0912345678");
        Phone.waitForDialog("注意：家長身份驗證失敗!");
        // A refused registration stores no phone number.
        assertEquals("", MyService.getPhoneNumber(app));
    }

    @Test
    public void regist1HintsAtEmptyIdAndShortPhoneWithoutCallingTheServer() {
        Regist1 screen = open(Regist1.class);
        Phone.type(screen, R.id.phoneNumber, "0912345678");
        // An empty pupil ID is caught first, then a five-digit phone; methods() stays empty,
        // proving neither reached the server.
        screen.findViewById(R.id.btn_PhoneListen).performClick();
        Phone.waitForDialog(app.getString(R.string.str_studentIdHint));
        submit(screen, R.id.studentId, "S001", "09123");
        Phone.waitForDialog(app.getString(R.string.str_phoneHint));
        assertTrue(server.methods().isEmpty());
    }

    @Test
    public void regist2RegistersBySchoolCode() {
        Regist2 screen = open(Regist2.class);
        // The school code HAPPY00001 with 0923456789 registers, while the same number with
        // SUNNY00002 is refused.
        submit(screen, R.id.companyCode, "HAPPY00001", "0923456789");
        Phone.waitForDialog("恭喜您，家長身份確認成功!");
        confirmAndExpectLogo("0923456789");
    }

    @Test
    public void regist2RefusesAParentOfAnotherSchool() {
        Regist2 screen = open(Regist2.class);
        submit(screen, R.id.companyCode, "SUNNY00002", "0923456789");
        Phone.waitForDialog("注意：家長身份驗證失敗!");
    }

    @Test
    public void regist2HintsAtShortCodeAndLeadsBackToTheChoice() {
        Regist2 screen = open(Regist2.class);
        // A five-character code is too short and is caught on the device.
        submit(screen, R.id.companyCode, "HAPPY", "0923456789");
        Phone.waitForDialog(app.getString(R.string.str_companyCodeHint));
        assertTrue(server.methods().isEmpty());
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Back goes to the server-choice screen, not the previous activity.
        screen.findViewById(R.id.btn_Back).performClick();
        assertEquals(RegistMain.class.getName(), Phone.nextScreen());
    }

    @Test
    public void regist3RegistersACallingParent() {
        MyService.setSitePhone(app, "02-8765-4321");
        Regist3 screen = open(Regist3.class);
        // The stored site phone is shown for the parent to call.
        assertTrue(((TextView) screen.findViewById(R.id.txt_CompanyName)).getText().toString().contains("02-8765-4321"));
        screen.findViewById(R.id.btn_Say).performClick();
        Phone.waitForDialog("撥打認證專線不會有費用產生");
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.type(screen, R.id.phoneNumber, "0934567890");
        screen.findViewById(R.id.btn_PhoneListen).performClick();
        Phone.waitForDialog("恭喜您，家長身份認證成功!");
        confirmAndExpectLogo("0934567890");
    }

    @Test
    public void regist3RefusesAnUnknownPhoneAndHintsAtAShortOne() {
        Regist3 screen = open(Regist3.class);
        // Four digits are refused locally with a prompt; a full but unknown number is refused by
        // the server.
        Phone.type(screen, R.id.phoneNumber, "0999");
        screen.findViewById(R.id.btn_PhoneListen).performClick();
        Phone.waitForDialog("請輸入您的電話號碼。");
        assertTrue(server.methods().isEmpty());
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.type(screen, R.id.phoneNumber, "0999999999");
        screen.findViewById(R.id.btn_PhoneListen).performClick();
        Phone.waitForDialog("注意：家長身份認證失敗!");
    }

    @Test
    public void regist4SendsACodeAndTheRightCodeRegisters() {
        Regist4 screen = open(Regist4.class);
        Phone.type(screen, R.id.phoneNumber, "0912345678");
        screen.findViewById(R.id.btn_SendCode).performClick();
        Phone.waitForDialog("簡訊已發送至 0912345678");
        String code = MyService.getSMSCode(app);
        assertEquals(1, server.outbox().size());
        // The single outbox entry is addressed to the number and ends with the code kept on the
        // device.
        assertTrue(server.outbox().get(0).startsWith("0912345678: ") && server.outbox().get(0).endsWith(code));
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.type(screen, R.id.smsCode, code);
        screen.findViewById(R.id.btn_PhoneListen).performClick();
        // The right code registers and clears both the code and the temporary number.
        assertEquals(Logo.class.getName(), Phone.nextScreen());
        assertEquals("0912345678", MyService.getPhoneNumber(app));
        assertEquals("", MyService.getSMSCode(app));
        assertEquals("", MyService.getTempPhoneNumber(app));
    }

    @Test
    public void regist4RefusesAWrongCode() {
        Regist4 screen = open(Regist4.class);
        // The device holds 4321 while 1234 is typed, so the check fails and no number is stored.
        MyService.setSMSCode(app, "4321");
        MyService.setTempPhoneNumber(app, "0912345678");
        Phone.type(screen, R.id.phoneNumber, "0912345678");
        Phone.type(screen, R.id.smsCode, "1234");
        screen.findViewById(R.id.btn_PhoneListen).performClick();
        Phone.waitForDialog("注意：簡訊驗證碼不正確!");
        assertEquals("", MyService.getPhoneNumber(app));
    }

    @Test
    public void aServerFailureIsRetriedOnce() {
        // One failure is absorbed by the single retry, so registration still succeeds.
        server.failNext(1);
        Regist1 screen = open(Regist1.class);
        submit(screen, R.id.studentId, "S001", "0912345678");
        Phone.waitForDialog("恭喜您，家長身份確認成功!");
        // Two failures in a row exceed the one retry, so the next confirm ends in the
        // server-failure dialog.
        server.failNext(2);
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        screen.findViewById(R.id.btn_PhoneListen).performClick();
        Phone.waitForDialog("注意：伺服主機驗證失敗!");
    }

    @Test
    public void registeringTheSameDeviceAgainIsAlreadyRegistered() {
        Regist2 screen = open(Regist2.class);
        submit(screen, R.id.companyCode, "HAPPY00001", "0912345678");
        Phone.waitForDialog("恭喜您，家長身份確認成功!");
        // A second registration of the same number and code on this device is reported as a
        // duplicate.
        Regist2 again = open(Regist2.class);
        submit(again, R.id.companyCode, "HAPPY00001", "0912345678");
        Phone.waitForDialog("注意：家長身份確認已重複!");
    }
}
