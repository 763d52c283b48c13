/*
 * Robolectric tests of where Logo goes at start. With no stored number it opens Regist2. When the
 * server already knows this device, it restores the number and opens MainMenu. With a stored
 * number it opens MainMenu and sends the stored push id.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoTest extends WithServer {

    @Test
    public void withoutStoredNumberMovesOnToRegist2() {
        Robolectric.buildActivity(Logo.class).setup();
        assertEquals(Regist2.class.getName(), Phone.nextScreen());
    }

    @Test
    public void aDeviceTheServerKnowsGetsItsNumberBackAndOpensMainMenu() {
        // Registering first with Phone's IMEI and IMSI lets the server recognise the device; the
        // call must return 2.
        assertEquals(2, PhoneWebService.CheckParentCompanyCodeWithGCMFull("HAPPY00001", "0912345678",
                Phone.IMEI, Phone.IMSI, "phone", "", "1", "android"));
        Robolectric.buildActivity(Logo.class).setup();
        assertEquals(MainMenu.class.getName(), Phone.nextScreen());
        assertEquals("0912345678", MyService.getPhoneNumber(app));
    }

    @Test
    public void storedNumberOpensMainMenuAndSendsThePushId() {
        MyService.setPhoneNumber(app, "0912345678");
        MyService.setGCMRegId(app, "push-token-1");
        Robolectric.buildActivity(Logo.class).setup();
        assertEquals(MainMenu.class.getName(), Phone.nextScreen());
        Phone.waitUntil("the push id to reach the server", () -> "push-token-1".equals(server.pushId("0912345678")));
    }
}
