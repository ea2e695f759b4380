/*
 * Drives the main screen's keyword search through the action bar and checks the grid, the server's
 * search requests and the back and search controls of the details screen. Each test starts the
 * fake gallery server before the main activity, because the activity asks it for the first page as
 * it starts. The grid helper reduces the grid to a "count:ids" string, from the adapter's cell
 * count and the non-stub artworks in BaseActivity.imgALL, so one string comparison covers both.
 * awaitGrid polls that string until it matches, and search, popup and choose drive the search box
 * and the option popups.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aGridImage;


import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Search artworks by keyword from the action bar, and its back and search controls. */
@RunWith(AppTestRunner.class)
public class SearchTest {

    /** The first page of the seed's artworks, featured first, then newest first. */
    static final String FIRST_PAGE = "1017,1014,1011,1007,1006,1003,1001,1020,1019,1018,1016,1015,1013,1012,1010,1009";
    /** A search for all the seed's 20 artworks: 20 cells, the first page loaded. */
    static final String ALL = "20:" + FIRST_PAGE;
    /** The grid as the app starts: as many cells as the controller makes, the first page loaded. */
    static final String START = "4992:" + FIRST_PAGE;

    /** The grid's cell count and the ids of the artworks loaded into it. */
    static String grid(MainActivity main) {
        // The grid is looked up again on each call, so the helper works on any MainActivity passed
        // in.
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // A hidden grid gives the prefix "none:" in place of a count, so a screen with no matches
        // and nothing loaded reads "none:".
        StringBuilder ids = new StringBuilder(grid.getVisibility() == View.VISIBLE ? grid.getAdapter().getCount() + ":" : "none:");
        // Only loaded artworks count: stubs stand for cells not filled yet. For 20 cells with 1017
        // and 1014 loaded, the result is "20:1017,1014".
        for (aGridImage image : BaseActivity.imgALL) {
            if (!image.isStub) {
                // A comma goes before every id but the first, which is known by the builder still
                // ending in the colon.
                ids.append(ids.charAt(ids.length() - 1) == ':' ? "" : ",").append(image.imageID);
            }
        }
        return ids.toString();
    }

    /** Waits until the grid shows these artworks, then checks it does. */
    static void awaitGrid(MainActivity main, String expected) {
        try {
            // The condition rebuilds the string on every poll, because the grid fills in as pages
            // arrive.
            waitUntil("the grid " + expected, () -> grid(main).equals(expected));
        } catch (AssertionError timedOut) {
            // A timed-out wait is asserted again with assertEquals, so the failure shows the
            // expected and the actual grid rather than only the wait's label.
            assertEquals(expected, grid(main));
        }
    }

    static EditText searchBox(MainActivity main) {
        // The search box is in the action bar's custom view, not in the activity's layout, so it
        // has to be found through getActionBar().getCustomView().
        return (EditText) main.getActionBar().getCustomView().findViewById(R.id.search_task_input);
    }

    /** Types the keyword and presses the keyboard's search action. */
    static void search(MainActivity main, String keyword) {
        // Setting the text alone does not search: the editor action on the next line sends it, as
        // the first test's unchanged grid shows.
        searchBox(main).setText(keyword);
        searchBox(main).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps a control that opens an option popup and gives the popup's list. */
    static ListView popup(View control) {
        control.performClick();
        // The popup is not a child of the activity's views, so it is taken from the application
        // shadow as the latest popup window shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Every option popup in these tests keeps its rows in a list with the same id.
        return (ListView) popup.getContentView().findViewById(R.id.size_listview);
    }

    /** Opens a control's option popup, checks its row count and taps a row. */
    static void choose(View control, int rows, int row) {
        ListView list = popup(control);
        assertEquals(rows, list.getAdapter().getCount());
        // A null view is enough: the list's item click listener gets the position and id 0.
        list.performItemClick(null, row, 0);
    }

    @Test
    public void searchIconSearchesOnlyWithTextInTheOpenBar() {
        AppHost.server();
        MainActivity main = AppHost.startMain();
        View icon = main.getActionBar().getCustomView().findViewById(R.id.bar_Action_search);
        View advancedBar = main.findViewById(R.id.adv_serach_view);

        // The text is typed but not sent, and the advanced bar is still closed.
        searchBox(main).setText("heron");
        // The first tap only opens the advanced bar: the grid stays as it started, with the typed
        // text unused.
        icon.performClick();
        assertEquals(View.VISIBLE, advancedBar.getVisibility());
        assertEquals(START, grid(main));

        // With the bar open, the same tap sends the typed keyword, which matches one artwork.
        icon.performClick();
        awaitGrid(main, "1:1011");
    }

    @Test
    public void clearButtonEmptiesTheBoxAndSearchesAgain() {
        AppHost.server();
        MainActivity main = AppHost.startMain();
        search(main, "heron");
        awaitGrid(main, "1:1011");
        View clear = main.getActionBar().getCustomView().findViewById(R.id.search_task_input_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing runs the search again with an empty keyword, so the grid shows the 20 search
        // results (ALL), not the start grid of 4992 cells.
        clear.performClick();

        assertEquals("", searchBox(main).getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        awaitGrid(main, ALL);
        assertEquals("", DataStore.getSearchText());
    }

    @Test
    public void noMatchesListsTheFiltersAndATapOnOneSearchesWithoutIt() {
        AppHost.server();
        MainActivity main = AppHost.startMain();
        TextView medium = (TextView) main.findViewById(R.id.advS_search1);
        // Row 3 of the 6 media is the one the no-match list later names as Watercolor, and it
        // narrows the grid to four artworks.
        choose(medium, 6, 3);
        awaitGrid(main, "4:1014,1016,1015,1013");

        // The medium stays chosen, so this search asks for "zebra" within that medium.
        search(main, "zebra");

        TextView noMatches = (TextView) main.findViewById(R.id.grid_result);
        ListView filters = (ListView) main.findViewById(R.id.no_match_tag_content);
        waitUntil("No Matches", () -> noMatches.getVisibility() == View.VISIBLE);
        assertEquals("No Matches", noMatches.getText().toString());
        // "none:" shows the grid hidden with no artwork loaded.
        assertEquals("none:", grid(main));
        assertEquals(View.VISIBLE, filters.getVisibility());
        // One row per active filter: the keyword under "All" and the chosen medium.
        assertEquals(2, filters.getAdapter().getCount());
        assertEquals("All : zebra", rowText(filters, 0));
        assertEquals("Medium: Watercolor", rowText(filters, 1));

        // The current adapter is kept so the wait below can tell when the repeated search has put
        // a new adapter in its place.
        ListAdapter shown = filters.getAdapter();
        filters.performItemClick(null, 1, 0);

        // Tapping a filter row resets that filter at once (the label and DataStore both go back to
        // All, 0), before the new search answers.
        assertEquals("All", medium.getText().toString());
        assertEquals(0, DataStore.getMedium());
        waitUntil("the search without the medium", () -> filters.getAdapter() != shown);
        assertEquals(View.VISIBLE, noMatches.getVisibility());
        // The search without the medium still finds nothing, so only the keyword row is left.
        assertEquals(1, filters.getAdapter().getCount());
        assertEquals("All : zebra", rowText(filters, 0));

        // Tapping the keyword row clears the box and the stored keyword, and with no filter left
        // every artwork matches.
        filters.performItemClick(null, 0, 0);

        assertEquals("", searchBox(main).getText().toString());
        assertEquals("", DataStore.getSearchText());
        awaitGrid(main, ALL);
        assertEquals(View.GONE, noMatches.getVisibility());
        assertEquals(View.GONE, filters.getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static String rowText(ListView list, int row) {
        // Each row's item is a map whose "filter" entry is the text shown; the cast is unchecked
        // because getItem returns Object.
        return ((java.util.Map<String, String>) list.getAdapter().getItem(row)).get("filter");
    }

    @Test
    public void searchUrlCarriesTheKeywordTheAllDefaultsAndPagesOf16() {
        // The server keeps every request path it received, grouped by name, so the test can read
        // what the app sent.
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // The values every search sends when no option is changed.
        String defaults = "&sortid=featured&mediumid=all&collectionid=all&producttype=all";
        String everyone = "&memberidtype=all&memberid=all";
        // The first page, asked for before any option list is in: no tag type and no keyword.
        assertEquals("/api/search&page=1" + defaults + everyone, server.requests("search").get(0));

        // Scrolling to the 19th cell and stopping loads page 2 into cells 17 to 20.
        grid.setSelection(18);
        // setSelection lays out later, so the test waits until cell 19 is actually the first
        // visible one.
        waitUntil("the grid at cell 19", () -> grid.getFirstVisiblePosition() == 18);
        // The grid's scroll listener is a private field, read by reflection so the test can report
        // the scroll as stopped without a real fling.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        // The app loads the next page when scrolling goes idle; the cells it needs are worked out
        // from the visible position set above.
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 adds four artworks to the 16 of page 1.
        awaitGrid(main, START + ",1008,1005,1004,1002");
        // contains, not the last request, because other searches may be sent around the scroll.
        assertTrue(server.requests("search").contains("/api/search&page=2" + defaults + everyone));

        search(main, "green heron");
        awaitGrid(main, "1:1011");
        // Encoding "%" as "%25" turns "green%20heron" into "green%2520heron", which is what the
        // assertion below expects.
        List<String> sent = server.requests("search");
        // Spaces become "%20" before the whole value is encoded.
        assertEquals("/api/search&page=1" + defaults + "&tagtype=all&tag=green%2520heron" + everyone,
                sent.get(sent.size() - 1));

        // An empty keyword still sends tagtype=all, but no tag parameter at all.
        search(main, "");
        awaitGrid(main, ALL);
        sent = server.requests("search");
        assertEquals("/api/search&page=1" + defaults + "&tagtype=all" + everyone, sent.get(sent.size() - 1));
    }

    @Test
    public void barBackFinishesTheScreenAndBarSearchReturnsToMain() {
        AppHost.server();
        ActivityController<MainActivity> mainController = AppHost.startMainController();
        MainActivity main = mainController.get();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // The clicks below need real child views for cells 0 and 1, which exist only after the
        // grid has laid out.
        waitUntil("the grid's cells", () -> grid.getChildCount() > 1);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The main activity is paused before the details screen starts, as the platform would do,
        // and it is resumed before the grid is clicked again.
        mainController.pause();
        DetailsViewActivity details = AppHost.<DetailsViewActivity>startNext(main).get();
        // The bar's navigation control only finishes the details screen; no activity is started.
        details.getActionBar().getCustomView().findViewById(R.id.bar_Navigation_navigation).performClick();
        assertTrue(details.isFinishing());

        mainController.resume();
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        mainController.pause();
        details = AppHost.<DetailsViewActivity>startNext(main).get();
        // The bar's search control on the details screen goes back to main instead of searching
        // there.
        details.getActionBar().getCustomView().findViewById(R.id.bar_Action_search).performClick();
        Intent back = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings the running main activity back rather than stacking a
        // new one on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(details.isFinishing());
    }
}
