/*
 * Tests the main screen's search filters: the sort, medium and collection controls in the advanced
 * bar, the tag-type filter in the action bar, the currency and the artist control. Each choice is
 * checked three ways: the control's label text, the value kept in DataStore, and either the grid
 * or the newest search request the stub GalleryServer recorded. AppHost.server() is called at the
 * start of each test, before the main activity starts. Picking, searching and grid checks come
 * from SearchTest. The three private helpers read a view's text, a currency's position in the
 * server's list and the newest search request.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static com.ObreVex.Pixels.SearchTest.ALL;
import static com.ObreVex.Pixels.SearchTest.awaitGrid;
import static com.ObreVex.Pixels.SearchTest.choose;
import static com.ObreVex.Pixels.SearchTest.popup;
import static com.ObreVex.Pixels.SearchTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Filter the search from the advanced bar; "Just Me"; the currency. */
@RunWith(AppTestRunner.class)
public class FilterTest {

    /**
     * Finds the view by id in the main activity and returns its text as a String.
     */
    private static String label(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The position of a currency in the list the server gave. */
    private static int currency(String id) {
        // Linear scan of the currency list held in BaseActivity. The first entry whose currencyID
        // equals id gives the index, so with duplicate ids the earliest one wins.
        for (int i = 0; i < BaseActivity.currencyList.size(); i++) {
            if (BaseActivity.currencyList.get(i).currencyID.equals(id)) {
                return i;
            }
        }
        // Throwing here, rather than returning -1, makes an absent currency fail the test at once
        // instead of handing a bad position to choose.
        throw new AssertionError("no currency " + id);
    }

    private static String lastSearch(GalleryServer server) {
        // The last element of the recorded "search" requests is taken as the newest one. An empty
        // list makes get throw IndexOutOfBoundsException.
        List<String> sent = server.requests("search");
        return sent.get(sent.size() - 1);
    }

    @Test
    public void eachControlOpensItsListStoresTheChoiceRelabelsAndSearches() {
        GalleryServer server = AppHost.server();
        // A finger on the screen, as on a phone: no view takes the focus by itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = AppHost.startMain();
        View bar = main.getActionBar().getCustomView();
        View box = bar.findViewById(R.id.search_task_input);
        // A down and then an up at (5, 5), in the box's own coordinates, make a tap. The assertion
        // that follows shows the tap opens adv_serach_view.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adv_serach_view).getVisibility());

        // Each choose below is followed by checks on the label, the stored index and the grid. The
        // grid's expected ids narrow from sixteen to four, then two, then one as sort, medium,
        // collection and a text search stack up.
        choose(main.findViewById(R.id.advS_search2), 5, 1);
        assertEquals("Newest", label(main, R.id.advS_search2));
        assertEquals(1, DataStore.getSort());
        awaitGrid(main, "20:1020,1019,1018,1017,1016,1015,1014,1013,1012,1011,1010,1009,1008,1007,1006,1005");

        choose(main.findViewById(R.id.advS_search1), 6, 3);
        assertEquals("Watercolor", label(main, R.id.advS_search1));
        assertEquals(3, DataStore.getMedium());
        awaitGrid(main, "4:1016,1015,1014,1013");

        choose(main.findViewById(R.id.advS_search3), 6, 5);
        assertEquals("Abstract", label(main, R.id.advS_search3));
        assertEquals(5, DataStore.getCollection());
        awaitGrid(main, "2:1016,1014");

        // The text search keeps the three advanced choices, so only 1014 is left. Switching the
        // filter to Title afterwards must not change that result.
        search(main, "bloom");
        awaitGrid(main, "1:1014");
        choose(bar.findViewById(R.id.search_task_fileter), 4, 2);
        assertEquals("Title", ((TextView) bar.findViewById(R.id.search_task_fileter)).getText().toString());
        assertEquals(2, DataStore.getFilter());
        // Polls until the newest recorded search sends the title filter as tagtype together with
        // the typed tag.
        waitUntil("a search by title", () -> lastSearch(server).contains("&tagtype=title&tag=bloom&"));
        awaitGrid(main, "1:1014");

        // Passes the full size of the server's currency list and the position currency finds for
        // EUR, so the test does not depend on where EUR sits. The stored currency is compared as
        // that position, not as the code.
        choose(main.findViewById(R.id.advS_search5), BaseActivity.currencyList.size(), currency("EUR"));
        assertEquals("EUR", label(main, R.id.advS_search5));
        assertEquals(currency("EUR"), DataStore.getCurrency());
    }

    @Test
    public void justMeOnlyWhenSignedInAndAllArtistsAgainAfterSignOut() {
        GalleryServer server = AppHost.server();
        ActivityController<MainActivity> mainController = AppHost.startMainController();
        MainActivity main = mainController.get();
        // Signed out, the artist popup offers a single entry.
        assertEquals(1, popup(main.findViewById(R.id.advS_search4)).getAdapter().getCount());

        // Signing in on the login screen the action bar's user control opens.
        main.getActionBar().getCustomView().findViewById(R.id.bar_User).performClick();
        // The main activity is paused before the login activity starts, as when one screen covers
        // another. It is resumed only after the login controller is torn down, so its resume
        // follows the sign-in.
        mainController.pause();
        ActivityController<PixelsLoginActivity> loginController = AppHost.startNext(main);
        PixelsLoginActivity login = loginController.get();
        login.findViewById(R.id.pixels_button).performClick();
        ((EditText) login.findViewById(R.id.login_edit_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.login_edit_psw)).setText("palette1");
        login.findViewById(R.id.login_submit).performClick();
        // The login activity finishing is taken as the sign that sign-in completed.
        waitUntil("the signed-in login screen to close", login::isFinishing);
        loginController.pause().stop().destroy();
        mainController.resume();

        // Signed in, the popup offers two entries and position 1 is Just Me. The search then
        // carries member id 101, and the grid shows six ids.
        choose(main.findViewById(R.id.advS_search4), 2, 1);
        assertEquals("Just Me", label(main, R.id.advS_search4));
        awaitGrid(main, "6:1006,1003,1001,1005,1004,1002");
        assertTrue(lastSearch(server).endsWith("&memberidtype=member&memberid=101"));

        // Signing out from the menu's last row.
        main.getActionBar().getCustomView().findViewById(R.id.bar_User).performClick();
        ListView menu = (ListView) main.mSlidingMenu.findViewById(R.id.logged_inlistView);
        // Only the position matters here, so the row view is passed as null.
        menu.performItemClick(null, 10, 0);
        waitUntil("the sign-out", () -> !DataStore.hasUserToken());

        // After sign-out the artist choice is reset everywhere: label, stored index 0, a search
        // with memberid=all, and a one-entry popup.
        awaitGrid(main, ALL);
        assertEquals("All Artists", label(main, R.id.advS_search4));
        assertEquals(0, DataStore.getArtist());
        assertTrue(lastSearch(server).endsWith("&memberidtype=all&memberid=all"));
        assertEquals(1, popup(main.findViewById(R.id.advS_search4)).getAdapter().getCount());
    }

    @Test
    public void storedOptionsOutsideTheirListsFallBackToTheFirstEntry() {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        // These values are written straight into DataStore after the screen is up, so they bypass
        // the controls. The first test opened medium and collection with six entries and sort with
        // five, so 6, 9 and 6 each lie past the last index.
        DataStore.setMedium(6);
        DataStore.setSort(9);
        DataStore.setCollection(6);

        search(main, "heron");

        awaitGrid(main, "1:1011");
        // The request shows each out-of-range value replaced by its list's first entry: featured,
        // all, all.
        assertTrue(lastSearch(server).startsWith("/api/search&page=1&sortid=featured&mediumid=all&collectionid=all&"));
    }
}
