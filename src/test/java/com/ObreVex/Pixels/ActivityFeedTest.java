/*
 * Robolectric tests of the activity list on a member's profile, driven against a GalleryServer
 * from AppHost. The static helpers wait for the list to hold rows, build row views straight from
 * its adapter, and open the tab lists that hold the incoming and outgoing activity filters. The
 * tests pick filters and open profiles from rows; like, favorite and comment on a row; pull to
 * reload; post and delete comments in the advance window; and check on a tablet layout that a
 * saved activity list is reused only for the member it was saved for.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Fragments.ActivityFragment;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** The activity feed and what can be done from its items. */
@RunWith(AppTestRunner.class)
public class ActivityFeedTest {

    /** The profile's activity list once it holds rows. */
    static ListView feed(ViewProfileActivity profile) {
        waitUntil("the activity list", () -> {
            ListView l = (ListView) profile.findViewById(R.id.Activit_Main_LV);
            // A list whose adapter is missing or still empty doesn't count, so callers always get
            // rows to read.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
        return (ListView) profile.findViewById(R.id.Activit_Main_LV);
    }

    static View row(ListView feed, int position) {
        // A new view is built from the adapter on each call, so reads after an action show the
        // adapter's current data, not a view drawn earlier.
        return feed.getAdapter().getView(position, null, feed);
    }

    static String rowText(ListView feed, int position, int id) {
        return ((TextView) row(feed, position).findViewById(id)).getText().toString();
    }

    /** The phone's tab list, with the profile's activity filter lists in it. */
    static View tabList(ViewProfileActivity profile, int id) {
        profile.findViewById(R.id.listselector_tab_layout).performClick();
        // Tapping the tab selector opens a popup, and the requested view is looked up inside it.
        return ProfileTest.popup(id);
    }

    /** Ana's own profile, on her outgoing activity. */
    private static ViewProfileActivity anasOutgoingActivity(GalleryServer server) {
        ViewProfileActivity profile = ProfileTest.ownProfile(server, "101", 1);
        feed(profile);
        tabList(profile, R.id.outgoing_activity_button).performClick();
        // Member 101's outgoing activity holds 11 rows in this server's data.
        waitUntil("the outgoing activity", () -> feed(profile).getAdapter().getCount() == 11);
        return profile;
    }

    @Test
    public void newActivityListsTheServersIncomingActivityByFilter() {
        GalleryServer server = AppHost.server();
        ViewProfileActivity profile = ProfileTest.ownProfile(server, "101", 1);
        ListView feed = feed(profile);
        // The incoming "View All" filter is what the profile first shows: 18 rows, the newest
        // first.
        assertEquals(18, feed.getAdapter().getCount());
        assertEquals("Incoming - View All", ProfileTest.text(profile, R.id.selector_textview));
        assertEquals("Ben Okafor", rowText(feed, 0, R.id.activity_username));
        assertEquals("favorited Lagoon.", rowText(feed, 0, R.id.activty_image_title));

        ListView filters = (ListView) tabList(profile, R.id.incoming_activity_listview);
        assertEquals(5, filters.getAdapter().getCount());
        assertEquals("Uploads by those I follow", profile.IncomingActivityListAdapter.getListItem(4).itemName);
        // Filter position 1 is the comments filter, which narrows the list to 2 rows.
        filters.performItemClick(filters.getAdapter().getView(1, null, filters), 1, 1);
        waitUntil("the comments", () -> feed(profile).getAdapter().getCount() == 2);
        assertEquals("Incoming - Comments", ProfileTest.text(profile, R.id.selector_textview));
        ListView comments = feed(profile);
        assertEquals("commented on Blue Harbour.", rowText(comments, 0, R.id.activty_image_title));
        assertEquals("Chloe Martin", rowText(comments, 0, R.id.activity_username));

        // Tapping a row's user picture opens that member's profile.
        row(comments, 1).findViewById(R.id.activty_userIMG).performClick();
        ViewProfileActivity ben = AppHost.<ViewProfileActivity>startNext(profile).get();
        waitUntil("Ben's profile", () -> ben.UserNameTextView.getText().toString().equals("Ben Okafor"));
    }

    @Test
    public void itemsAreLikedFavoritedAndCommentedAndPullingReloads() throws Exception {
        GalleryServer server = AppHost.server();
        ViewProfileActivity profile = anasOutgoingActivity(server);
        ListView feed = feed(profile);
        assertEquals("uploaded Lagoon.", rowText(feed, 8, R.id.activty_image_title));

        row(feed, 8).findViewById(R.id.activity_like).performClick();
        // Each wait checks the server and the fragment's stored flag (list 2 for likes, list 1 for
        // favorites), since the row's flag is stored only after the server reports success.
        waitUntil("the like", () -> server.likes("101", "1003") && ActivityFragment.getBooleanList(2).get(8));
        row(feed, 8).findViewById(R.id.activity_favorite).performClick();
        waitUntil("the favorite", () -> server.favorites("101", "1003") && ActivityFragment.getBooleanList(1).get(8));
        row(feed, 8).findViewById(R.id.activity_like).performClick();
        // A second tap on the like button sends the opposite of the stored true flag, which
        // unlikes the image.
        waitUntil("the unlike", () -> !server.likes("101", "1003") && !ActivityFragment.getBooleanList(2).get(8));

        row(feed, 8).findViewById(R.id.activity_write_comments).performClick();
        // The comment button opens the comment frame inside the profile screen rather than a new
        // screen.
        assertTrue(profile.findViewById(R.id.Comment_Frame_View).isShown());
        ((TextView) profile.findViewById(R.id.Current_comment_msg)).setText("Calm water");
        profile.findViewById(R.id.Current_comment_post).performClick();
        waitUntil("the comment", () -> rowText(feed, 8, R.id.comments_number).equals("Comments (1)"));
        assertEquals(Arrays.asList("Calm water"), server.comments("1003"));
        assertEquals("Comment posted.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msgger)).getText().toString());
        assertEquals("Calm water", rowText(feed, 8, R.id.activity_comment1_msg));
        // Comments can be deleted straight from the row, which brings the count back to zero.
        row(feed, 8).findViewById(R.id.activity_comment1_delete_button).performClick();
        waitUntil("the deletion", () -> rowText(feed, 8, R.id.comments_number).equals("Comments (0)"));
        assertTrue(server.comments("1003").isEmpty());

        // The swipe layout's listener is read by reflection and called directly, in place of a
        // pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(profile.findViewById(R.id.swipe))).onRefresh();
        // Running the main looper for a second lets delayed work posted by the refresh take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The reload shows 12 rows, one more than before, with the earlier favorite on top.
        waitUntil("the reload", () -> feed(profile).getAdapter().getCount() == 12);
        assertEquals("favorited Lagoon.", rowText(feed(profile), 0, R.id.activty_image_title));
    }

    @Test
    public void advanceWindowListsPostsAndDeletesComments() {
        GalleryServer server = AppHost.server();
        ViewProfileActivity profile = anasOutgoingActivity(server);
        ListView feed = feed(profile);
        assertEquals("liked Aurora.", rowText(feed, 1, R.id.activty_image_title));
        // Tapping a row's comment count opens the advance window for that row's image.
        row(feed, 1).findViewById(R.id.comments_number).performClick();
        AdvanceActivityWindow window = AppHost.<AdvanceActivityWindow>startNext(profile).get();
        assertEquals("Aurora", ProfileTest.text(window, R.id.advance_window_title));
        ListView comments = (ListView) window.findViewById(R.id.comment_listview);
        waitUntil("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        // Ana acted on Dev's artwork: Eva's comment on it is not hers to delete.
        assertEquals(View.GONE, comments.getAdapter().getView(0, null, comments).findViewById(R.id.delete_button).getVisibility());

        ((TextView) window.findViewById(R.id.comment_edittext)).setText("Lovely colours");
        window.findViewById(R.id.post_comment_button).performClick();
        waitUntil("the post", () -> comments.getAdapter().getCount() == 2);
        assertTrue(server.comments("1017").contains("Lovely colours"));
        comments.getAdapter().getView(1, null, comments).findViewById(R.id.delete_button).performClick();
        waitUntil("the deletion", () -> comments.getAdapter().getCount() == 1);
        // After the delete, the server holds only the comment that was there to begin with.
        assertEquals(Arrays.asList("Would look great on my wall."), server.comments("1017"));
        ((TextView) window.findViewById(R.id.comment_edittext)).setText("Northern lights");
        window.findViewById(R.id.post_comment_button).performClick();
        waitUntil("the second post", () -> comments.getAdapter().getCount() == 2);

        // The window was started for a result: finishing it and handing its result code and intent
        // back to the profile makes the profile reload its list.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        window.finish();
        shadowOf(profile).receiveResult(request.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        // Ana's comment is now her newest outgoing activity.
        waitUntil("the reload", () -> rowText(feed(profile), 0, R.id.activty_image_title).equals("commented on Aurora."));
        assertEquals("Comments (2)", rowText(feed(profile), 0, R.id.comments_number));
    }

    /** On a tablet, from Ana's own profile: Ben's profile, opened from her following tab. */
    private static ActivityController<ViewProfileActivity> bensProfile(ViewProfileActivity ana) {
        ana.findViewById(R.id.listselector_tab_layout3).performClick();
        // The following tab shows a grid, and the first cell opens the followed member's profile.
        ProfileTest.cells(ana, 2, 0);
        ProfileTest.tapCell(ana, 0);
        ActivityController<ViewProfileActivity> ben = AppHost.startNext(ana);
        // His activity tab reads the filter lists, which load beside his header.
        waitUntil("Ben's profile", () -> ben.get().UserNameTextView.length() > 0
                && ben.get().IncomingActivityListAdapter != null && ben.get().OutgoingActivityListAdapter != null);
        return ben;
    }

    /** Back from another profile to Ana's, and her activity tab opened again. */
    private static int backToActivityTab(ActivityController<ViewProfileActivity> from, ActivityController<ViewProfileActivity> ana) {
        // The other profile is torn down and member 101's profile resumed, then the tab list and
        // its activity tab are opened again.
        from.pause().stop().destroy();
        ana.pause().resume();
        ana.get().findViewById(R.id.listselector_tab_layout).performClick();
        ana.get().findViewById(R.id.listselector_tab_layout5).performClick();
        return feed(ana.get()).getAdapter().getCount();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletActivityTabReusesTheListSavedForTheSameMemberOnly() {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        main.findViewById(R.id.bar_User).performClick();
        ListView menu = (ListView) ProfileTest.popup(R.id.logged_inlistView);
        // From the action bar popup menu, row 1 opens the member's own profile.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        ActivityController<ViewProfileActivity> ana = AppHost.startNext(main);
        waitUntil("the filter lists", () -> ana.get().IncomingActivityListAdapter != null);
        // The fifth tab is the activity tab, showing incoming activity at first.
        ana.get().findViewById(R.id.listselector_tab_layout5).performClick();
        assertEquals(18, feed(ana.get()).getAdapter().getCount());

        // Ana stops following Ben; her saved list still has his uploads.
        ActivityController<ViewProfileActivity> ben = bensProfile(ana.get());
        TextView button = (TextView) ben.get().findViewById(R.id.port_follow_button);
        waitUntil("the follow status", () -> button.getText().toString().equals("Following"));
        button.performClick();
        // The button reads Follow once the server has accepted the unfollow.
        waitUntil("the unfollow", () -> button.getText().toString().equals("Follow"));
        // Still 18 rows, so the list saved before was reused and not loaded again.
        assertEquals(18, backToActivityTab(ben, ana));

        // Ben's incoming activity, once saved, is not taken for Ana's.
        ActivityController<ViewProfileActivity> again = bensProfile(ana.get());
        again.get().findViewById(R.id.listselector_tab_layout5).performClick();
        // The other member's activity tab first shows his outgoing activity, 11 rows.
        assertEquals(11, feed(again.get()).getAdapter().getCount());
        again.get().findViewById(R.id.listselector_tab_layout5).performClick();
        ProfileTest.popup(R.id.incoming_activity_button).performClick();
        // The first row of his incoming activity shows a different member than his outgoing list
        // does, so the wait tells the two lists apart.
        waitUntil("Ben's incoming activity", () -> rowText(feed(again.get()), 0, R.id.activity_username).equals("Chloe Martin"));
        // Back on member 101's profile the list holds 12 rows, not the 18 saved before, so after
        // another member's list was saved it was loaded again instead of being reused.
        assertEquals(12, backToActivityTab(again, ana));
    }
}
