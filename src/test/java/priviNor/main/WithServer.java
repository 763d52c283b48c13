package priviNor.main;

import android.app.Application;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** Each test starts on a phone set up as at install, with the school server's stand-in started for it. */
public abstract class WithServer {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        Phone.install();
        server = Phone.startServer();
    }

    @After
    public void stopServer() {
        Phone.tearDown(server);
    }

    /** Opens the main screen and turns down the update it offers, as the seed data has a newer version. */
    protected MainMenu openMainMenu() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        Phone.waitForDialog("版本過舊");
        Phone.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        return menu;
    }

    /** How many times the app has called a server method. */
    protected int calls(String method) {
        int n = 0;
        for (String m : server.methods()) if (m.equals(method)) n++;
        return n;
    }
}
