/*
 * Tests the like, favourite and comment controls in the details drawer, each time opened through
 * ArtworkDetailsTest.open, either as a given member or signed out. Each check pairs what the
 * screen shows (icon resource, count text, tab grid or comment list) with the stub server's
 * record. settled() is awaited before the server or the laid-out rows are read. The private
 * helpers open the Comments tab, post text, tap only visible buttons, rebind the list and look up
 * tab pages by tag in ProductInfoPager. A fresh server is made before each test.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static com.ObreVex.Pixels.ArtworkDetailsTest.open;
import static com.ObreVex.Pixels.ArtworkDetailsTest.settled;
import static com.ObreVex.Pixels.ArtworkDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;

import galleryapi.GalleryServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * On the phone screen, on the grid's first artwork (1017, Dev Patel's, liked by Ana
 * and Ben, favourited and commented on by Eva): like, favourite and comments.
 */
@RunWith(AppTestRunner.class)
public class LikesCommentsTest {

    /**
     * The artwork the details screen opens on. Every server query below asks about this id.
     */
    private static final String IMAGE = "1017";
    private GalleryServer server;

    @Before
    public void setUp() {
        // Made before any activity starts, so each test begins from the server's starting data.
        server = AppHost.server();
    }

    @Test
    public void aSignedInTapTogglesTheLikeOnScreenAndOnTheServer() {
        DetailsViewActivity details = open(server, "101").get();
        // Member 101 starts with the like on.
        assertEquals(R.drawable.like_icon_on, icon(details, R.id.likes_imageview));

        // The icon and the count, 2 down to 1, are checked right after the click with no wait. The
        // likes grid dropping to one cell is then awaited before the server is asked.
        details.findViewById(R.id.likes_layout).performClick();
        assertEquals(R.drawable.like_icon_off, icon(details, R.id.likes_imageview));
        assertEquals("1", text(details, R.id.drawer_like_count_textview));
        waitUntil("the unlike", () -> settled() && grid(details, "likes", R.id.likes_gridview).getChildCount() == 1);
        assertFalse(server.likes("101", IMAGE));

        details.findViewById(R.id.likes_layout).performClick();
        assertEquals(R.drawable.like_icon_on, icon(details, R.id.likes_imageview));
        assertEquals("2", text(details, R.id.drawer_like_count_textview));
        // The second click restores both the count of 2 and the server's like.
        waitUntil("the like", () -> settled() && grid(details, "likes", R.id.likes_gridview).getChildCount() == 2);
        assertTrue(server.likes("101", IMAGE));
    }

    @Test
    public void aSignedInTapTogglesTheFavoriteOnScreenAndOnTheServer() {
        DetailsViewActivity details = open(server, "105").get();
        assertEquals(R.drawable.fav_icon_on, icon(details, R.id.favorites_imageview));

        details.findViewById(R.id.favorites_layout).performClick();
        assertEquals(R.drawable.fav_icon_off, icon(details, R.id.favorites_imageview));
        assertEquals("0", text(details, R.id.drawer_favorite_count_textview));
        View favorites = details.ProductInfoPager.findViewWithTag("favorites");
        // Removing the only favourite leaves the tab empty, so the test waits for empty_favs to
        // show rather than for a grid cell count.
        waitUntil("the unfavorite", () -> settled() && favorites.findViewById(R.id.empty_favs).getVisibility() == View.VISIBLE);
        assertFalse(server.favorites("105", IMAGE));

        details.findViewById(R.id.favorites_layout).performClick();
        assertEquals(R.drawable.fav_icon_on, icon(details, R.id.favorites_imageview));
        assertEquals("1", text(details, R.id.drawer_favorite_count_textview));
        waitUntil("the favorite", () -> settled() && grid(details, "favorites", R.id.fav_gridview).getChildCount() == 1);
        assertTrue(server.favorites("105", IMAGE));
    }

    @Test
    public void anUnlikeAtACountOfZeroLeavesZero() {
        DetailsViewActivity details = open(server, "101").get();
        // A count shown from an older answer, while this member's like still stands.
        ((TextView) details.findViewById(R.id.drawer_like_count_textview)).setText("0");

        // Unliking from a shown 0 leaves the text at 0 rather than going negative, while the
        // server's like is still removed.
        details.findViewById(R.id.likes_layout).performClick();
        assertEquals("0", text(details, R.id.drawer_like_count_textview));
        waitUntil("the unlike", () -> settled() && !server.likes("101", IMAGE));
    }

    @Test
    public void signedOutTheControlsOpenSignInOnceAndChangeNothing() {
        ActivityController<DetailsViewActivity> controller = open(server, null);
        DetailsViewActivity details = controller.get();
        // The Comments tab is opened first so that the comment box exists in the pager before it
        // is looked up.
        details.findViewById(R.id.drawer_comments_tab).performClick();
        EditText box = (EditText) details.ProductInfoPager.findViewWithTag("comments").findViewById(R.id.comment_edittext);

        // 0 stands for the comment box, which is touched rather than clicked. Each control is hit
        // twice to check that two taps start only one sign-in screen.
        for (int control : new int[]{R.id.likes_layout, R.id.favorites_layout, 0}) {
            for (int tap = 0; tap < 2; tap++) {
                if (control == 0) {
                    box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
                } else {
                    details.findViewById(control).performClick();
                }
            }
            // getNextStartedActivity removes the intent it returns. The null on the second call
            // therefore proves no second launch.
            Intent signIn = shadowOf(details).getNextStartedActivity();
            assertEquals(PixelsLoginActivity.class.getName(), signIn.getComponent().getClassName());
            assertNull(shadowOf(details).getNextStartedActivity());
            // Back from the sign-in screen without signing in.
            controller.pause().resume();
        }
        // After all the taps, every count, icon and server record matches the starting data: two
        // likes, one favourite, one comment.
        waitUntil("the taps' effects", ArtworkDetailsTest::settled);
        assertEquals("2", text(details, R.id.drawer_like_count_textview));
        assertEquals("1", text(details, R.id.drawer_favorite_count_textview));
        assertEquals(R.drawable.like_icon_off, icon(details, R.id.likes_imageview));
        assertTrue(server.likes("102", IMAGE) && !server.likes("105", IMAGE) && server.favorites("105", IMAGE));
        assertEquals(Arrays.asList("Would look great on my wall."), server.comments(IMAGE));
    }

    @Test
    public void aMemberPostsACommentAndAReplyAndDeletesTheirOwn() {
        // Dev, whose artwork it is, may answer the comments on it.
        DetailsViewActivity details = open(server, "104").get();
        ListView list = comments(details);
        // The artwork's single existing comment is the list's first row.
        assertEquals("Eva Novak", text(list.getChildAt(0), R.id.comment_membername));
        assertEquals("Would look great on my wall.", text(list.getChildAt(0), R.id.comment));

        post(details, "Thank you, Eva.");
        // The comment count goes from 1 to 2 with the post.
        waitUntil("the comment", () -> settled() && list.getChildCount() == 2);
        assertEquals("Thank you, Eva.", text(list.getChildAt(1), R.id.comment));
        assertEquals("2", text(details, R.id.drawer_comment_count_textview));

        // tap asserts visibility first, so this also checks that the reply button shows on another
        // member's comment for this member.
        tap(list.getChildAt(0).findViewById(R.id.reply_button));
        View page = details.ProductInfoPager.findViewWithTag("comments");
        assertEquals(View.VISIBLE, page.findViewById(R.id.reply_layout).getVisibility());
        assertEquals("Eva Novak", text(page, R.id.reply_membername));
        post(details, "It can be yours as a print.");
        // A reply is nested inside its parent's row, so the first row gains a second child instead
        // of the list gaining a third row.
        waitUntil("the reply", () -> settled() && ((ViewGroup) list.getChildAt(0)).getChildCount() == 2);
        View reply = ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertEquals("It can be yours as a print.", text(reply, R.id.comment));
        assertEquals("replied:", text(reply, R.id.comment_date_textview));
        // Back on this artwork after a swipe, the count is the one the posts left.
        ViewPager pager = (ViewPager) details.findViewById(R.id.product_image_viewpager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // 3 counts the original comment, the new comment and the reply.
        assertEquals("3", text(details, R.id.drawer_comment_count_textview));

        // Deleting the member's own comment leaves the server with the original and the reply, and
        // the count at 2.
        tap(list.getChildAt(1).findViewById(R.id.delete_button));
        waitUntil("the deletion", () -> settled() && list.getChildCount() == 1);
        assertEquals(Arrays.asList("Would look great on my wall.", "It can be yours as a print."), server.comments(IMAGE));
        assertEquals("2", text(details, R.id.drawer_comment_count_textview));

        // As the artwork's member, Dev may delete Eva's comment too; the reply goes with it.
        tap(list.getChildAt(0).findViewById(R.id.delete_button));
        // With no comments left, the list itself is GONE, so the wait is on its visibility rather
        // than on a row count.
        waitUntil("the second deletion", () -> settled() && list.getVisibility() == View.GONE);
        assertTrue(server.comments(IMAGE).isEmpty());
    }

    @Test
    public void thePostButtonShowsOnlyWithTextAndAnEmptyCommentIsNotSent() {
        DetailsViewActivity details = open(server, "102").get();
        comments(details);
        View page = details.ProductInfoPager.findViewWithTag("comments");
        EditText box = (EditText) page.findViewById(R.id.comment_edittext);
        View button = page.findViewById(R.id.post_comment_button);
        // Post stays hidden while the box is empty.
        assertEquals(View.GONE, button.getVisibility());

        // Done on an empty box sends nothing: the server still holds one comment and the count
        // stays at 1.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("the Done key's effects", ArtworkDetailsTest::settled);
        assertEquals(1, server.comments(IMAGE).size());
        assertEquals("1", text(details, R.id.drawer_comment_count_textview));

        // The button's visibility follows the text on each change, both ways.
        box.setText("Lovely");
        assertEquals(View.VISIBLE, button.getVisibility());
        box.setText("");
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void deleteShowsOnlyForTheSignedInAuthorAndReplyNotOnTheirOwnComment() {
        DetailsViewActivity details = open(server, "105").get();
        ListView list = comments(details);
        // For the signed-in author of the first comment, delete shows and reply is gone.
        assertButtons(list, View.VISIBLE, View.GONE);

        // Signing another member in without reopening the screen, then rebinding, shows the
        // buttons are set from the sign-in state when rows are bound.
        AppHost.signIn(server, "102");
        rebind(list);
        assertButtons(list, View.GONE, View.GONE);

        // Signed out, neither button shows.
        DataStore.resetUserInfo();
        rebind(list);
        assertButtons(list, View.GONE, View.GONE);
    }

    /** Opens the Comments tab and gives back its list once the artwork's comments are in. */
    private static ListView comments(DetailsViewActivity details) {
        details.findViewById(R.id.drawer_comments_tab).performClick();
        ListView list = (ListView) details.ProductInfoPager.findViewWithTag("comments").findViewById(R.id.comment_listview);
        // Waits for at least one laid-out row, not just the adapter, since callers read list
        // children straight away.
        waitUntil("the comments", () -> settled() && list.getChildCount() > 0);
        return list;
    }

    /** Types the text into the comment box and taps Post. */
    private static void post(DetailsViewActivity details, String comment) {
        View page = details.ProductInfoPager.findViewWithTag("comments");
        ((EditText) page.findViewById(R.id.comment_edittext)).setText(comment);
        tap(page.findViewById(R.id.post_comment_button));
    }

    private static void tap(View button) {
        // performClick runs a hidden button's listener too, so visibility is asserted first to
        // keep a hidden control from passing the test.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /**
     * notifyDataSetChanged makes the list bind its rows again from the adapter. settled is awaited
     * before the rows are read.
     */
    private static void rebind(ListView list) {
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        waitUntil("the list bound again", ArtworkDetailsTest::settled);
    }

    private static void assertButtons(ListView list, int delete, int reply) {
        assertEquals(delete, list.getChildAt(0).findViewById(R.id.delete_button).getVisibility());
        assertEquals(reply, list.getChildAt(0).findViewById(R.id.reply_button).getVisibility());
    }

    private static int icon(DetailsViewActivity details, int id) {
        // Robolectric's shadow records the resource id a drawable was created from, so icons are
        // compared as resource ids.
        return shadowOf(((ImageView) details.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static GridView grid(DetailsViewActivity details, String tab, int id) {
        return (GridView) details.ProductInfoPager.findViewWithTag(tab).findViewById(id);
    }
}
