package priviNor.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        server = Phone.startServer();
    }

    @After
    public void tearDown() {
        Phone.tearDown(server);
    }

    @Test
    public void withoutStoredNumberMovesOnToRegist2() {
        Robolectric.buildActivity(Logo.class).setup();
        assertEquals(Regist2.class.getName(), Phone.nextScreen());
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
