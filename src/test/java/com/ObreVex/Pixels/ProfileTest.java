/*
 * Robolectric tests that drive member profile screens through their views against the
 * GalleryServer that AppHost provides, then check what the header, tab grids, follow button and
 * about page show. The static helpers are chained by each test: ownProfile signs in and opens the
 * profile from the sliding menu, tab opens the phone's tab popup and taps one of its buttons, and
 * cells waits until the grid holds an exact number of cells before reading them. Screen loads are
 * not complete when a click returns, so each read waits on a condition through waitUntil first.
 * PushNotificationTest reuses menuRow.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A member's profile and its tabs, following; the own-profile branches and cached follow lists. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

    /** Taps a row of the signed-in member's sliding menu. */
    static void menuRow(BaseActivity from, int row) {
        // mSlidingMenu is the activity's sliding menu; logged_inlistView is the list it uses while
        // a member is signed in.
        ListView menu = (ListView) from.mSlidingMenu.findViewById(R.id.logged_inlistView);
        // The row's view comes from the menu's own adapter and the row index doubles as the item
        // id; in these tests row 2 opens the member's own profile.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
    }

    /** Signs the member in after the app's start and opens their profile from the menu. */
    static ViewProfileActivity ownProfile(GalleryServer server, String memberId, int menuRow) {
        // Main must be running before sign-in so that the signed-in menu exists on it when menuRow
        // taps it.
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, memberId);
        menuRow(main, menuRow);
        // startNext builds the activity that main's menu tap started, so the menu row must be one
        // that starts ViewProfileActivity.
        return AppHost.<ViewProfileActivity>startNext(main).get();
    }

    /** A view in the popup last shown: a menu, or the phone's tab list. */
    static View popup(int id) {
        // Only the newest popup is searched, so the popup holding the id must have been shown
        // last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Opens the phone's tab list and taps one of its buttons. */
    static void tab(ViewProfileActivity profile, int button) {
        // The click on the tab layout shows the popup; only after that can popup find the button
        // in it.
        profile.findViewById(R.id.listselector_tab_layout).performClick();
        popup(button).performClick();
    }

    /** The texts of one view in each cell of the tab's grid, once it holds count cells. */
    static List<String> cells(ViewProfileActivity profile, int count, int textId) {
        // The wait is for an exact count, so a grid that stays at more or fewer cells keeps it
        // waiting.
        waitUntil(count + " cells", () -> {
            GridView g = (GridView) profile.findViewById(R.id.gridview);
            return g.getAdapter() != null && g.getAdapter().getCount() == count;
        });
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // A textId of 0 only counts the cells: cells(profile, 6, 0) gives six empty strings.
            texts.add(textId == 0 ? "" : ((TextView) cell.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps a cell of the tab's grid; gives what it started, if anything. */
    static Intent tapCell(Activity profile, int position) {
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Peeking leaves the started intent queued, so openCell can still hand it to startNext; a
        // tap that started nothing gives null.
        return shadowOf(profile).peekNextStartedActivity();
    }

    /**
     * Taps a member cell and gives the profile it started, once that profile's name header has
     * loaded.
     */
    static ViewProfileActivity openCell(ViewProfileActivity profile, int position) {
        tapCell(profile, position);
        ViewProfileActivity next = AppHost.<ViewProfileActivity>startNext(profile).get();
        waitUntil("the header", () -> next.UserNameTextView.length() > 0);
        return next;
    }

    /** The activity tab, once the filter lists it starts from are in. */
    static ListView activityTab(ViewProfileActivity profile) {
        // Both filter adapters must exist before the tab is tapped, since the activity tab starts
        // from one of them.
        waitUntil("the filter lists", () -> profile.IncomingActivityListAdapter != null && profile.OutgoingActivityListAdapter != null);
        tab(profile, R.id.activity_button);
        return ActivityFeedTest.feed(profile);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabsListWhatTheServerHolds() {
        // Member 101 is signed in here; menu row 2 is the own-profile row.
        GalleryServer server = AppHost.server();
        ViewProfileActivity profile = ownProfile(server, "101", 2);
        waitUntil("the header", () -> text(profile, R.id.username_textview).equals("Ana Reyes"));
        assertEquals("3", text(profile, R.id.num_followers));
        assertEquals("2022", text(profile, R.id.date_joined));

        // The default tab shows six artworks; textId 0 only waits for them.
        cells(profile, 6, 0);
        Intent details = tapCell(profile, 0);
        assertEquals(DetailsViewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1006", details.getStringExtra("clicked-id"));

        // Tapping a gallery fills the same grid with that gallery's images, which is why cells is
        // called again before the second image is tapped.
        tab(profile, R.id.galleries_button);
        assertEquals(Arrays.asList("Coastlines", "Portraits"), cells(profile, 2, R.id.gallery_title));
        tapCell(profile, 1);
        cells(profile, 2, 0);
        assertEquals("1005", tapCell(profile, 1).getStringExtra("clicked-id"));

        tab(profile, R.id.favorites_button);
        cells(profile, 1, 0);
        assertEquals("1011", tapCell(profile, 0).getStringExtra("clicked-id"));
        tab(profile, R.id.following_button);
        assertEquals(Arrays.asList("Ben Okafor", "Dev Patel"), cells(profile, 2, R.id.member_name_textview));
        tab(profile, R.id.followers_button);
        assertEquals(Arrays.asList("Ben Okafor", "Chloe Martin", "Eva Novak"), cells(profile, 3, R.id.member_name_textview));

        // The about tab is a layout on the screen itself, not a button in the tab popup.
        profile.findViewById(R.id.about_tab_layout).performClick();
        assertTrue(profile.findViewById(R.id.about_layout).isShown());
        assertEquals("Oil and acrylic painter of coastlines and faces.", text(profile, R.id.biography));
    }

    @Test
    public void followAndUnfollowAnotherMember() {
        GalleryServer server = AppHost.server();
        // Member 103 follows Ana (101), so her page shows Following and three followers.
        ViewProfileActivity own = ownProfile(server, "103", 2);
        tab(own, R.id.following_button);
        assertEquals(Arrays.asList("Ana Reyes"), cells(own, 1, R.id.member_name_textview));
        ViewProfileActivity ana = openCell(own, 0);
        TextView button = (TextView) ana.findViewById(R.id.port_follow_button);
        waitUntil("the follow status", () -> button.getText().toString().equals("Following")
                && text(ana, R.id.num_followers).equals("3"));

        // Unfollowing must change three things together: the button text, the follower count from
        // 3 to 2, and the server's follow record.
        button.performClick();
        waitUntil("the unfollow", () -> button.getText().toString().equals("Follow"));
        assertEquals("2", text(ana, R.id.num_followers));
        assertFalse(server.follows("103", "101"));
        tab(ana, R.id.followers_button);
        // Ana's followers drop from three names to two, and Chloe Martin is the name that goes.
        assertEquals(Arrays.asList("Ben Okafor", "Eva Novak"), cells(ana, 2, R.id.member_name_textview));

        button.performClick();
        waitUntil("the follow", () -> button.getText().toString().equals("Following"));
        assertEquals("3", text(ana, R.id.num_followers));
        assertTrue(server.follows("103", "101"));
    }

    @Test
    public void ownProfileHasAnEditButtonAndStartsWithIncomingActivity() {
        GalleryServer server = AppHost.server();
        // On the member's own profile the follow button reads Edit and the activity tab starts on
        // incoming activity.
        ViewProfileActivity own = ownProfile(server, "101", 2);
        waitUntil("the header", () -> own.UserNameTextView.length() > 0);
        TextView button = (TextView) own.findViewById(R.id.port_follow_button);
        assertEquals("Edit", button.getText().toString());
        activityTab(own);
        assertEquals("Incoming - View All", text(own, R.id.selector_textview));
        button.performClick();
        // The editor may start after the click returns, so the test waits for the start before it
        // checks.
        waitUntil("the profile editor", () -> shadowOf(own).peekNextStartedActivity() != null);
        assertEquals(EditProfileActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followListsComeFromTheCacheForFiveMinutesAndOnlyForTheirMember() {
        GalleryServer server = AppHost.server();
        // Member 101 follows Ben and Dev, and the unfollow of Ben below happens on the server
        // only.
        ViewProfileActivity own = ownProfile(server, "101", 2);
        tab(own, R.id.following_button);
        assertEquals(Arrays.asList("Ben Okafor", "Dev Patel"), cells(own, 2, R.id.member_name_textview));
        ViewProfileActivity ben = openCell(own, 0);
        TextView button = (TextView) ben.findViewById(R.id.port_follow_button);
        waitUntil("the follow status", () -> button.getText().toString().equals("Following"));
        button.performClick();
        waitUntil("the unfollow", () -> button.getText().toString().equals("Follow"));

        // Within five minutes the member's list is the one saved before.
        menuRow(ben, 2);
        // Reopening the profile through the menu reads the following list from the file saved
        // within the last five minutes, so Ben still shows after the unfollow.
        ViewProfileActivity again = AppHost.<ViewProfileActivity>startNext(ben).get();
        waitUntil("the header", () -> again.UserNameTextView.length() > 0);
        tab(again, R.id.following_button);
        assertEquals(Arrays.asList("Ben Okafor", "Dev Patel"), cells(again, 2, R.id.member_name_textview));

        // Five minutes on it is fetched again.
        assertTrue(new File(again.getFilesDir(), "following").setLastModified(System.currentTimeMillis() - 5 * 60 * 1000));
        // The followers tab is shown first so that the following tab is selected anew and fetches
        // its list again, this time without Ben.
        tab(again, R.id.followers_button);
        cells(again, 3, 0);
        tab(again, R.id.following_button);
        assertEquals(Arrays.asList("Dev Patel"), cells(again, 1, R.id.member_name_textview));

        // Another member's list never comes from it, however fresh.
        ViewProfileActivity dev = openCell(again, 0);
        tab(dev, R.id.following_button);
        waitUntil("the empty list", () -> text(dev, R.id.empty_grid_textview).equals("Dev Patel is not following any other members"));
    }

    @Test
    public void signedOutFollowAndFeedActionsOpenSignIn() {
        AppHost.server();
        // No member is signed in for this whole test.
        MainActivity main = AppHost.startMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        DetailsViewActivity details = AppHost.<DetailsViewActivity>startNext(main).get();
        waitUntil("the artist", () -> text(details, R.id.bar_MainView_Det_artistname_textview).equals("Dev Patel"));
        details.findViewById(R.id.bar_MainView_Det_artistname_textview).performClick();
        ViewProfileActivity dev = AppHost.<ViewProfileActivity>startNext(details).get();
        waitUntil("the header", () -> dev.UserNameTextView.length() > 0);

        dev.findViewById(R.id.port_follow_button).performClick();
        assertSignIn(dev);
        ListView feed = activityTab(dev);
        // Another member's activity starts with what they did.
        assertEquals("Outgoing - View All", text(dev, R.id.selector_textview));
        for (int id : new int[]{R.id.activity_like, R.id.activity_favorite, R.id.activity_write_comments}) {
            ActivityFeedTest.row(feed, 0).findViewById(id).performClick();
            assertSignIn(dev);
        }
        // By this point the profile is finishing.
        assertTrue(dev.isFinishing());
        ActivityFeedTest.row(feed, 0).findViewById(R.id.activity_comments).performClick();
        // The comments button opens AdvanceActivityWindow, and that window itself starts sign-in.
        assertSignIn(AppHost.<AdvanceActivityWindow>startNext(dev).get());
    }

    static void assertSignIn(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call checks a new start;
        // it is null if nothing started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PixelsLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
