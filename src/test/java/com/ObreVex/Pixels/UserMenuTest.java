/*
 * Drives the signed-in user menu of MainActivity, with member "101" signed in against the test
 * gallery server, once on a phone layout and once on a tablet layout chosen by resource
 * qualifiers. Each test opens the menu from the action bar's user button and hands checkRows a
 * supplier that reopens the menu and returns its ListView, because every row click closes it.
 * checkRows clicks the rows in order and, for each one, either dismisses the upload choice dialog
 * or takes the started intent and checks its target and extras.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Ixrizo.R;

import androidx.test.platform.app.InstrumentationRegistry;

import galleryapi.GalleryServer;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The user menu, signed in (sliding menu on a phone, drop-down on a tablet) and signed out. */
@RunWith(AppTestRunner.class)
public class UserMenuTest {

    @Test
    public void phoneMenuSlidesInAndItsRowsOpenTheirScreens() {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        View user = main.getActionBar().getCustomView().findViewById(R.id.bar_User);
        ListView rows = (ListView) main.findViewById(R.id.logged_inlistView);

        user.performClick();
        // The menu slides in, so the test waits for its translation to reach 0 instead of
        // asserting right after the click.
        waitUntil("the menu in place", () -> main.mSlidingMenu.getTranslationX() == 0);
        assertTrue(rows.isShown());
        assertEquals("View New Activity", ((TextView) rows.getChildAt(1).findViewById(R.id.text_show)).getText());
        // The strip left uncovered beside the menu shows the screen; a touch there closes the menu.
        int strip = main.mSlidingMenu.getLeft();
        // The menu's left edge sits at 35% of the content width, truncated to int: on content 480
        // pixels wide the strip is 168 pixels, and the touch below lands at x 84.
        assertEquals((int) (main.findViewById(android.R.id.content).getWidth() * 0.35), strip);
        assertTrue(main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, strip / 2f, 300, 0)));
        assertFalse(main.mSlidingMenu.isMenuShowing());

        // Ten screens plus Log out make eleven rows; the null at index 4 stands for the upload
        // choice dialog, not a started screen.
        checkRows(main, () -> {
            user.performClick();
            assertTrue(main.mSlidingMenu.isMenuShowing());
            return rows;
        }, ViewProfileActivity.class, ViewProfileActivity.class, ViewProfileActivity.class, EditProfileActivity.class,
                null, FindFriendsActivity.class, NotficationPageActivity.class, NotificationSettings.class,
                AboutActivity.class, TourActivity.class);
        // The last row clicked closes the menu as well.
        assertFalse(main.mSlidingMenu.isMenuShowing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void tabletDropDownRowsOpenTheirScreens() {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        View user = main.getActionBar().getCustomView().findViewById(R.id.bar_User);
        // A one-element array lets the lambda hand back the popup it opened, since a captured
        // local must stay effectively final.
        PopupWindow[] menu = new PopupWindow[1];

        // Nine screens plus Log out make ten rows here, one fewer than on the phone, and index 5
        // expects MainActivity itself.
        checkRows(main, () -> {
            user.performClick();
            menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu[0].isShowing());
            return (ListView) menu[0].getContentView().findViewById(R.id.logged_inlistView);
        }, ViewProfileActivity.class, ViewProfileActivity.class, EditProfileActivity.class, null,
                FindFriendsActivity.class, MainActivity.class, NotificationSettings.class,
                AboutActivity.class, TourActivity.class);
        assertFalse(menu[0].isShowing());
        // "View Notifications" brought back the main screen (CLEAR_TOP, SINGLE_TOP: the one in
        // front), which opens the notification list as it resumes.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming main by hand stands in for it coming back to the front; the popup
        // showing afterwards must be a new one, not the closed menu.
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        assertNotSame(menu[0], shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Opens the menu before each row, as the user does, and checks the screen each row starts: the
     * profile rows with the signed-in member, null for the upload choice box. The last row, "Log
     * out", is AccountMenuTest's.
     */
    private static void checkRows(MainActivity main, Supplier<ListView> open, Class<?>... screens) {
        for (int row = 0; row < screens.length; row++) {
            // The menu is reopened for every row because the previous click closed it; the one
            // extra row counted is Log out, which this loop never clicks.
            ListView rows = open.get();
            assertEquals(screens.length + 1, rows.getCount());
            // Only the position matters to the click: the view passed is null and the id 0.
            rows.performItemClick(null, row, 0);
            if (screens[row] == null) {
                Dialog choice = ShadowDialog.getLatestDialog();
                assertTrue(choice.isShowing());
                assertNotNull(choice.findViewById(R.id.upload_dropbox));
                choice.dismiss();
                continue;
            }
            // The start can come after the click returns, so the loop waits on peek, which leaves
            // the intent queued, then removes it with getNextStartedActivity so the next row
            // cannot see it.
            waitUntil("row " + row + "'s screen", () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[row].getName(), next.getComponent().getClassName());
            if (screens[row] == ViewProfileActivity.class) {
                assertEquals("101", next.getStringExtra("memberid"));
                // "View New Activity" opens the member's activity feed, the other rows the profile.
                TextView label = (TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.text_show);
                assertEquals(label.getText().toString().equals("View New Activity"), next.getBooleanExtra("isActivityDirect", false));
            }
        }
    }
}
