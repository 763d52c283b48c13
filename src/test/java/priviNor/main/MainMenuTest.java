/*
 * Robolectric tests of MainMenu against the test server: tab titles, highlight colours and counts,
 * refresh on the new-message flag, the update offer, and each options menu item by its offset from
 * Menu.FIRST. setUp stores a registered number. Most tests use openMainMenu from WithServer, while
 * the update test builds the activity directly and waits for the update dialog.
 */
package priviNor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends WithServer {

    @Before
    public void setUp() {
        MyService.setPhoneNumber(app, "0912345678");
    }

    private static View tab(MainMenu menu, int i) {
        return menu.getTabHost().getTabWidget().getChildAt(i);
    }

    /**
     * Each tab icon's background is a ColorDrawable; rgb(50,50,50) marks the current tab and
     * rgb(0,0,0) the others.
     */
    private static int iconColor(MainMenu menu, int i) {
        return ((ColorDrawable) tab(menu, i).findViewById(R.id.icon).getBackground()).getColor();
    }

    @Test
    public void tabsShowTitlesHighlightsAndCounts() {
        MainMenu menu = openMainMenu();
        TabHost tabs = menu.getTabHost();
        // Opening the menu starts PhoneListenService.
        assertEquals(PhoneListenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(6, tabs.getTabWidget().getTabCount());
        TextView title = menu.findViewById(R.id.funName);
        assertEquals("學員就讀班級", title.getText().toString());
        // Counts arrive from the server, so the test waits until tab 2 shows its count; a tab with
        // nothing new, such as tab 3, hides its count view.
        Phone.waitUntil("the counts", () -> tab(menu, 2).findViewById(R.id.txtCount).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) tab(menu, 2).findViewById(R.id.txtCount)).getText().toString());
        assertEquals("2", ((TextView) tab(menu, 4).findViewById(R.id.txtCount)).getText().toString());
        assertEquals(View.GONE, tab(menu, 3).findViewById(R.id.txtCount).getVisibility());
        Phone.waitUntil("the badge", () -> Phone.badge() == 3);

        tabs.setCurrentTab(5);
        assertEquals("學員家長親友", title.getText().toString());
        assertEquals(Color.rgb(50, 50, 50), iconColor(menu, 5));
        assertEquals(Color.rgb(0, 0, 0), iconColor(menu, 0));
        // Tab contents are activities in the LocalActivityManager, under ids made of tabs_ and a
        // number one above the tab index, so index 5 is tabs_6.
        assertTrue(menu.getLocalActivityManager().getActivity("tabs_6") instanceof FamilyRoom);
    }

    @Test
    public void aRelaunchFromALaterTabKeepsOneHighlight() {
        // The menu is reopened after leaving tab 5 current; switching to tab 3 must leave tab 0
        // unhighlighted and tab 3 highlighted.
        openMainMenu().getTabHost().setCurrentTab(5);
        MainMenu again = openMainMenu();
        again.getTabHost().setCurrentTab(3);
        assertEquals(Color.rgb(0, 0, 0), iconColor(again, 0));
        assertEquals(Color.rgb(50, 50, 50), iconColor(again, 3));
    }

    @Test
    public void theNewMessageFlagRefreshesTheOpenTab() {
        MainMenu menu = openMainMenu();
        menu.getTabHost().setCurrentTab(2);
        Phone.waitUntil("the sign-ins", () -> calls("QueryStudentCheckList") == 1);
        // Setting the flag to 1 makes the open tab run its query a second time, after which the
        // flag is back to 0.
        MyService.setNewMessage(app, 1);
        Phone.waitUntil("the refresh", () -> calls("QueryStudentCheckList") == 2);
        assertEquals(0, MyService.getNewMessage(app));
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() {
        Robolectric.buildActivity(MainMenu.class).setup();
        Phone.waitForDialog("您目前使用版本過舊 , 是否更新為最新版本?");
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.waitUntil("the store", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Confirming the update must open the app's page in the store.
        assertEquals("https://play.google.com/store/apps/details?id=priviNor.main", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuShowsTheAccountAndAboutAndOpensDemoUpdateAndShare() {
        MainMenu menu = openMainMenu();
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST);
        Phone.waitForDialog("已註冊0912345678為該APP專用");
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 3);
        Phone.waitForDialog("版本：1.0");
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 8);
        assertEquals("https://play.google.com/store/apps/details?id=priviNor.main", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 9);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("家長接送寶貝放學廣播平台"));
    }

    @Test
    public void menuServerChoiceIsStored() {
        MainMenu menu = openMainMenu();
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 1);
        Phone.waitForDialog("伺服主機：幸福第 4 站");
        AlertDialog dialog = (AlertDialog) Phone.topDialog();
        // Clicking position 3 picks the fourth server; positive then stores that position and its
        // address and finishes the menu.
        dialog.getListView().performItemClick(null, 3, 3);
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, MyService.getSiteUrlPosition(app));
        assertEquals("Https://s4.service.example/BabyCareService/", MyService.getSiteUrl(app));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuShakeSensitivityAndVoiceAreStoredAndShown() {
        // In both checks the value the dialog shows and the stored level add up to 15: level 4
        // shows 11, and progress 13 shows 2.
        MyService.setShakeLevel(app, 4);
        MainMenu menu = openMainMenu();
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 5);
        Phone.waitForDialog(app.getString(R.string.txt_l2) + "11");
        Dialog dialog = Phone.topDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(13);
        assertEquals(13, MyService.getShakeLevel(app));
        assertTrue(Phone.dialogText().contains(app.getString(R.string.txt_l5) + "2"));
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);

        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 6);
        Phone.waitForDialog("關閉語音");
        ((RadioButton) Phone.topDialog().findViewById(R.id.close)).setChecked(true);
        // Checking the close radio stores voice off at once, before any button is pressed.
        assertEquals(false, MyService.getSpeakType(app));
    }

    @Test
    public void logoutUnbindsTheDeviceAndCloses() {
        // The device is registered on the server first, so logout has a binding to remove.
        PhoneWebService.CheckParentPhoneExist("0912345678", Phone.IMEI, Phone.IMSI, "model", "1");
        MainMenu menu = openMainMenu();
        shadowOf((Activity) menu).clickMenuItem(Menu.FIRST + 4);
        Phone.waitForDialog("您是否確定要登出註冊帳號?");
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.waitForDialog("註冊帳號已登出!");
        assertEquals("", MyService.getPhoneNumber(app));
        assertEquals(null, server.device("0912345678"));
        // Confirming the logout notice closes the menu.
        Phone.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Phone.waitUntil("the menu to close", menu::isFinishing);
    }

}
