/*
 * Tests the find-friends screen, reached from a signed-in member's menu. One test finds members
 * through the Facebook button and follows one of them. The other goes through a Twitter OAuth page
 * served by the stub server, first with a match and then with none. friends turns the grid's
 * adapter into "name: button text" strings that both tests compare against. authorizeTwitter plays
 * the part of a user tapping Allow in the WebView dialog.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.Ixrizo.R;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Find friends through Facebook and Twitter, and follow them. */
@RunWith(AppTestRunner.class)
public class FindFriendsTest {

    /**
     * Starts main, signs member 101 in, clicks menu row 5 and returns the activity that click
     * started. The row is clicked only after sign-in, and startNext is given main, the activity
     * the launch came from.
     */
    private static FindFriendsActivity findFriends(GalleryServer server) {
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        ProfileTest.menuRow(main, 5);
        return AppHost.<FindFriendsActivity>startNext(main).get();
    }

    /** Name and follow button text of each friend listed. */
    private static List<String> friends(GridView grid) {
        List<String> friends = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter with no recycled view. The strings
            // therefore reflect the adapter's data whether or not the grid has laid that cell out.
            View cell = grid.getAdapter().getView(i, null, grid);
            friends.add(((TextView) cell.findViewById(R.id.friend_name)).getText() + ": "
                    + ((TextView) cell.findViewById(R.id.friend_follow)).getText());
        }
        return friends;
    }

    /**
     * Signs in on the Twitter page the app's WebView was sent to, as that user, and hands the page's
     * link back to the app to the WebView's client, as the WebView does when it is tapped.
     */
    private static void authorizeTwitter(String screenName) throws Exception {
        // The && chain checks, in order, that a dialog exists and is showing, that it has the webv
        // WebView, and that the WebView has loaded a URL, so no step reads a null.
        waitUntil("the Twitter page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.webv) != null
                && shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv)).getLastLoadedUrl() != null);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        String page;
        // Fetches the loaded URL over a real connection with the screen name appended. Appending
        // with & assumes the URL already has a query string. The body is read whole as UTF-8.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl() + "&screen_name=" + screenName).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Pulls the Allow link's href out of the page with a regex. find must succeed before
        // group(1) is read.
        Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(allow.find());
        // Handing the link to the WebView client mimics a tap on it. A true result means the app
        // took the link over instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow.group(1)));
    }

    /**
     * NATIVE graphics mode gives real text measurement, which the line-count check in this test
     * relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void facebookFriendsWhoAreMembersAreListedAndFollowed() {
        GalleryServer server = AppHost.server();
        FindFriendsActivity find = findFriends(server);
        find.findViewById(R.id.find_fb_friends).performClick();
        GridView grid = (GridView) find.findViewById(R.id.finders_view_found_friends);
        waitUntil("the friends", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Ben Okafor: Following", "Chloe Martin: Follow"), friends(grid));
        // getChildCount counts laid-out cells, unlike the adapter, so this waits for layout before
        // a cell's text is measured.
        waitUntil("the grid's cells", () -> grid.getChildCount() == 2);
        // A phone's four columns fit the button's word on one line.
        assertEquals(1, ((TextView) grid.getChildAt(0).findViewById(R.id.friend_follow)).getLineCount());

        // Clicks the follow button on a freshly built view for position 1. The server's follow
        // record is checked only after the grid shows the new text.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.friend_follow).performClick();
        waitUntil("the follow", () -> friends(grid).get(1).equals("Chloe Martin: Following"));
        assertTrue(server.follows("101", "103"));
    }

    @Test
    public void twitterFriendsComeThroughTheOAuthPageAndNoMatchSaysSo() throws Exception {
        GalleryServer server = AppHost.server();
        FindFriendsActivity find = findFriends(server);
        GridView grid = (GridView) find.findViewById(R.id.finders_view_found_friends);
        TextView noFriend = (TextView) find.findViewById(R.id.no_friend);
        find.findViewById(R.id.find_tw_friends).performClick();
        authorizeTwitter("ana_paints");
        waitUntil("the friends", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Ben Okafor: Following", "Dev Patel: Following"), friends(grid));
        assertFalse(noFriend.isShown());

        // ben_shoots follows only Ana, the member signed in.
        find.findViewById(R.id.find_tw_friends).performClick();
        // The second pass clicks the Twitter button again on the same screen and authorizes as
        // another user.
        authorizeTwitter("ben_shoots");
        // With no match, no_friend shows and the grid is hidden.
        waitUntil("no friend", () -> noFriend.isShown());
        assertFalse(grid.isShown());
    }
}
