/*
 * Drives the app from its launch through a tap on the grid into the details screen, and checks
 * what that screen shows against the gallery server's seeded data. Each test calls open(), which
 * runs SplashScreen, starts the MainActivity it asks for, waits for the first page, can sign a
 * member in, taps the grid's first cell and waits for the details. The MainActivity controller is
 * kept in the static field main so a test can drive its lifecycle, as the keyword search test
 * does. The helpers info, image and text read views from the details screen, and waitUntil polls
 * them while background AsyncTasks finish.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aGridImage;

import galleryapi.GalleryServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * On the phone screen: an artwork's details from a tap on the grid, a keyword
 * search, sharing, who liked or favourited it, and its artist's profile.
 */
@RunWith(AppTestRunner.class)
public class ArtworkDetailsTest {

    /**
     * A fresh handle for each test, because setUp reloads the server's seed before each test runs.
     */
    private GalleryServer server;

    /** The MainActivity of the last open(). */
    static ActivityController<MainActivity> main;

    /**
     * AppHost.server() starts the server only once but resets its seed each time, so changes made
     * by one test do not reach the next.
     */
    @Before
    public void setUp() {
        server = AppHost.server();
    }

    @Test
    public void detailsShowTheTappedArtworkAndASwipeShowsTheNext() {
        DetailsViewActivity details = open(server, null).get();
        // open() tapped grid position 0, so the details screen opens on imgALL's first entry, and
        // a swipe to pager item 1 shows the second.
        aGridImage first = BaseActivity.imgALL.get(0), second = BaseActivity.imgALL.get(1);
        assertEquals("1017", first.imageID);
        // Pictures arrive in the background, and image() returns null until the view holds a
        // bitmap that was not loaded from a resource.
        waitUntil("the artwork's image", () -> image(details, first) != null);

        View info = info(details);
        assertEquals("Aurora", text(info, R.id.title_text));
        assertEquals("Dev Patel", text(info, R.id.artist_text));
        assertEquals("Digital", text(info, R.id.medium_text));
        assertEquals("Northern lights, drawn on a tablet.", text(info, R.id.description_text));
        assertEquals("aurora, sky, green", text(info, R.id.keywords_text));
        assertEquals("January 01, 2024", text(info, R.id.upload_date_text));
        assertEquals("2", text(info, R.id.num_likes));
        assertEquals("1", text(info, R.id.num_favorites));
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.color_pallet_linearlayout)).getChildCount());
        assertEquals("Aurora", details.PageDetails_Title.getText().toString());
        assertEquals("2", text(details, R.id.drawer_like_count_textview));
        assertEquals("1", text(details, R.id.drawer_comment_count_textview));

        ((ViewPager) details.findViewById(R.id.product_image_viewpager)).setCurrentItem(1);
        // The title bar follows the pager at once, while the info tab waits the 500 ms below.
        assertEquals(second.artworkName, details.PageDetails_Title.getText().toString());
        // The info tab follows once the page has been on screen for 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // settled() has to hold before the title is compared, so the info tab's reload has
        // finished. The title is checked against server.imageTitle and not a literal.
        waitUntil("the next artwork's details", () -> settled()
                && text(info(details), R.id.title_text).equals(server.imageTitle(second.imageID))
                && image(details, second) != null);
    }

    @Test
    public void aTapOnAKeywordSearchesForIt() {
        // The controller is kept, not just the activity, because the test has to pause, stop and
        // destroy it.
        ActivityController<DetailsViewActivity> details = open(server, null);
        Spanned keywords = (Spanned) ((TextView) info(details.get()).findViewById(R.id.keywords_text)).getText();
        ClickableSpan[] links = keywords.getSpans(0, keywords.length(), ClickableSpan.class);
        // The spans come back in text order, so links[1] is the second keyword of "aurora, sky,
        // green".
        assertEquals("sky", keywords.subSequence(keywords.getSpanStart(links[1]), keywords.getSpanEnd(links[1])).toString());

        links[1].onClick(info(details.get()));
        // As the system does for CLEAR_TOP | SINGLE_TOP: the details screen goes, the MainActivity
        // under it gets the intent and comes back to the front.
        Intent intent = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // main is the controller that open() stored. It is paused and stopped before the details
        // screen is destroyed, and only then gets the intent and restarts.
        main.pause().stop();
        details.pause().stop().destroy();
        main.newIntent(intent).restart().resume();

        // A result with fewer than 16 entries tells the search apart from the browse page, which
        // open() waited on to hold more than 16.
        waitUntil("the search for sky", () -> settled() && BaseActivity.imgALL.size() > 0
                && !BaseActivity.imgALL.get(0).isStub && BaseActivity.imgALL.size() < 16);
        assertEquals(2, BaseActivity.imgALL.size());
        for (aGridImage found : BaseActivity.imgALL) {
            // On failure, the message names the artwork that should not have matched.
            assertTrue(found.artworkName, found.imageID.equals("1017") || found.imageID.equals("1006"));
        }
    }

    @Test
    public void shareSendsTheArtworksLink() {
        DetailsViewActivity details = open(server, null).get();
        // The main page hides the share control, and its word with it.
        assertEquals(View.INVISIBLE, main.get().getActionBar().getCustomView().findViewById(R.id.bar_Action_share_word).getVisibility());
        // isShown is true only if the word and each of its ancestors are visible.
        assertTrue(details.getActionBar().getCustomView().findViewById(R.id.bar_Action_share_word).isShown());
        details.getWindow().getDecorView().findViewById(R.id.bar_Action_share).performClick();

        // getNextStartedActivity also removes the intent from the shadow's queue, so a later call
        // does not see it again.
        Intent send = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://canvasly.example/featured/aurora-dev-patel.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likesAndFavoritesTabsListTheMembersAndOpenTheirProfiles() {
        DetailsViewActivity details = open(server, null).get();
        details.findViewById(R.id.drawer_likes_tab).performClick();
        // Each pager page carries a tag, and findViewWithTag picks the likes page out of the
        // pager.
        GridView likers = (GridView) details.ProductInfoPager.findViewWithTag("likes").findViewById(R.id.likes_gridview);
        // The grid fills after a background fetch, so the test waits for the exact count of two
        // members.
        waitUntil("the likes grid", () -> likers.getChildCount() == 2);
        assertEquals("Ana Reyes", text(likers.getChildAt(0), R.id.member_name));
        assertEquals("Ben Okafor", text(likers.getChildAt(1), R.id.member_name));
        // Taps the second cell (position 1). The profile it starts should carry that member's id.
        likers.performItemClick(likers.getChildAt(1), 1, 1);
        // startNext takes the intent this click queued and builds the profile screen from it.
        assertEquals("102", AppHost.startNext(details).get().getIntent().getStringExtra("memberid"));

        details.findViewById(R.id.drawer_favorites_tab).performClick();
        GridView favoriters = (GridView) details.ProductInfoPager.findViewWithTag("favorites").findViewById(R.id.fav_gridview);
        waitUntil("the favorites grid", () -> favoriters.getChildCount() == 1);
        assertEquals("Eva Novak", text(favoriters.getChildAt(0), R.id.member_name));
        favoriters.performItemClick(favoriters.getChildAt(0), 0, 0);
        assertEquals("105", AppHost.startNext(details).get().getIntent().getStringExtra("memberid"));
    }

    @Test
    public void theArtistOpensTheirProfile() {
        DetailsViewActivity details = open(server, null).get();
        // A tap on the artist's name starts the profile screen for the artwork's author.
        details.PageDetails_Artist.performClick();

        ViewProfileActivity profile = AppHost.<ViewProfileActivity>startNext(details).get();
        assertEquals("104", profile.getIntent().getStringExtra("memberid"));
        assertEquals("member", profile.getIntent().getStringExtra("membertype"));
    }

    /** The app's start, then a tap on the grid's first artwork; back once its details are in. */
    static ActivityController<DetailsViewActivity> open(GalleryServer server, String memberId) {
        // Like AppHost.startMainController, but it waits only for the first page and the currency
        // list, and it keeps the controller in main.
        main = AppHost.startNext(AppHost.launchSplash().get());
        // More than 16 entries means the full first page of 16 plus at least one stub for the next
        // page, as BrowseTest checks.
        waitUntil("the first page of artworks", () -> BaseActivity.imgALL.size() > 16
                && !BaseActivity.imgALL.get(0).isStub && BaseActivity.currencyList.size() > 0);
        // The sign-in happens after the first page was fetched signed out, so the details screen
        // starts with this member in DataStore.
        if (memberId != null) {
            AppHost.signIn(server, memberId);
        }
        GridView grid = (GridView) main.get().findViewById(R.id.gridview);
        // The item id comes from the adapter, the same way a real tap would pass it.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ActivityController<DetailsViewActivity> details = AppHost.startNext(main.get());
        // A non-empty title alone could come from data that is still loading. settled() also
        // requires no background work to be pending.
        waitUntil("the artwork's details", () -> settled() && text(info(details.get()), R.id.title_text).length() > 0);
        return details;
    }

    /** True once no AsyncTask runs or waits and the main looper has nothing due. */
    static boolean settled() {
        // The cast gives access to the active count and the waiting queue, so tasks that are
        // queued but not yet started also count as unsettled.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    static View info(DetailsViewActivity details) {
        return details.ProductInfoPager.findViewWithTag("info");
    }

    /** The artwork's image in the pager, once the server's picture is in. */
    static ImageView image(DetailsViewActivity details, aGridImage artwork) {
        // The pager gives each image view an id equal to its artwork's numeric id. An id that is
        // not numeric throws NumberFormatException here.
        ImageView view = (ImageView) details.findViewById(Integer.parseInt(artwork.imageID));
        // A resource id of -1 means the drawable was not created from a resource, so a placeholder
        // from the app's resources does not count.
        return view != null && view.getDrawable() instanceof BitmapDrawable
                && shadowOf(view.getDrawable()).getCreatedFromResId() == -1 ? view : null;
    }

    static String text(View parent, int id) {
        // This throws if the id is missing or the view is not a TextView, which makes a wrong id
        // fail the test loudly.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // It searches the whole window, so views outside the content area can be read too.
        return text(activity.getWindow().getDecorView(), id);
    }
}
