/*
 * Opens the tour and the About screen from the signed-in user menu and checks what they show.
 * openFromMenu signs member 101 in, opens the menu (a popup on tablets, the sliding menu
 * otherwise) and taps the row with the given label. Tour tests drive the pager with synthetic
 * swipes and read two things after each one: which page's picture lines up with the pager's scroll
 * position, and the x of the indicator's filled dot, found by drawing the screen into a canvas
 * that records circles. Page moves are checked as whole steps of the dot's position, measured from
 * the first swipe.
 */
package com.ObreVex.Pixels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;

import galleryapi.GalleryServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tour and About, each opened from its row of the user menu. */
@RunWith(AppTestRunner.class)
public class TourAboutTest {

    @Test
    public void tourPagesSwipeWithTheIndicatorFollowing() {
        TourActivity tour = openFromMenu("Tour");
        View pager = tour.findViewById(R.id.view_pager_tour);
        // On a phone the tour keeps portrait, and the first page is the portrait picture.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tour.getRequestedOrientation());
        assertEquals(R.drawable.pixels_tour_l_1, shownPage(pager));
        float first = frame(tour);

        swipe(tour, pager, true);
        assertEquals(R.drawable.faa_tour_l_2, shownPage(pager));
        // One page's move of the dot, measured rather than fixed, so it does not depend on screen
        // size.
        float step = frame(tour) - first;
        assertTrue(step > 0);
        swipe(tour, pager, true);
        // The second of these swipes is made on page three, and the asserts below show the tour
        // still on page three, two steps on from the start.
        swipe(tour, pager, true);
        assertEquals(R.drawable.faa_tour_l_3, shownPage(pager));
        // Dot positions are floats, compared within a hundredth of a pixel.
        assertEquals(first + 2 * step, frame(tour), 0.01);
        // A backward swipe moves one page back and the dot one step back.
        swipe(tour, pager, false);
        assertEquals(R.drawable.faa_tour_l_2, shownPage(pager));
        assertEquals(first + step, frame(tour), 0.01);

        // Skip finishes the tour from any page.
        tour.findViewById(R.id.tour_skip).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tourOnATabletInLandscapeShowsTheLandscapePages() {
        TourActivity tour = openFromMenu("Tour");
        View pager = tour.findViewById(R.id.view_pager_tour);
        // On this configuration the tour does not fix its orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, tour.getRequestedOrientation());
        assertEquals(R.drawable.pixels_tour_h_1, shownPage(pager));
        float first = frame(tour);

        swipe(tour, pager, true);
        assertEquals(R.drawable.faa_tour_h_2, shownPage(pager));
        // Only the direction of the dot's move is checked here, not the step size.
        assertTrue(frame(tour) > first);
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutActivity about = openFromMenu("About");
        assertEquals("Pixels", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
    }

    /** Signs in from the app's start, taps the user control and the menu row labelled row. */
    private static <T extends Activity> T openFromMenu(String row) {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        // The user menu with these rows is shown only to a signed-in member.
        AppHost.signIn(server, "101");
        main.getActionBar().getCustomView().findViewById(R.id.bar_User).performClick();
        // On a tablet the menu is a popup window, on a phone the app's sliding menu.
        View menu = BaseActivity.getIsTablet()
                ? shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                : main.mSlidingMenu;
        ListView rows = (ListView) menu.findViewById(R.id.logged_inlistView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built from the adapter to read its label, since the list need not be
            // laid out.
            View label = rows.getAdapter().getView(i, null, rows).findViewById(R.id.text_show);
            if (((TextView) label).getText().toString().equals(row)) {
                // The loop does not stop at the first match, so every row with this label is
                // tapped.
                rows.performItemClick(null, i, 0);
            }
        }
        // Starts whichever activity main asked for after the tap.
        return AppHost.<T>startNext(main).get();
    }

    /** Drags a finger most of the way across the pager, forward (leftwards) or back. */
    private static void swipe(Activity tour, View pager, boolean forward) {
        // Forward starts at 90% of the width and ends at 10%. For a 1000 px pager that is x 900 to
        // 100, in ten moves of 80 px.
        float from = pager.getWidth() * (forward ? 0.9f : 0.1f);
        float to = pager.getWidth() * (forward ? 0.1f : 0.9f);
        float y = pager.getHeight() / 2f;
        // Every event of one gesture carries the same down time, so the pager treats them as one
        // drag.
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The clock moves 16 ms before each move, so the pager sees a drag with time behind
            // it, not ten events at one instant.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        // A second of idle time lets the pager finish settling on its page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing once more after the settle brings the pager to its resting scroll before the
        // test reads it.
        frame(tour);
    }

    /**
     * Draws the screen twice, as frames go by (the pager settles as it draws), and gives the x of
     * the indicator's filled dot: the last circle drawn.
     */
    private static float frame(Activity activity) {
        // A one-element array, because the anonymous canvas below cannot assign a local variable.
        float[] dot = new float[1];
        View screen = activity.getWindow().getDecorView();
        // The bitmap only gives the canvas the screen's size; the overridden drawCircle draws
        // nothing and keeps the x of each circle, so the last one drawn wins.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dot[0] = cx;
            }
        };
        screen.draw(canvas);
        screen.draw(canvas);
        // 0 if nothing on the screen drew a circle.
        return dot[0];
    }

    /** The picture of the page that fills the pager now. */
    private static int shownPage(View pager) {
        ViewGroup pages = (ViewGroup) pager;
        for (int i = 0; i < pages.getChildCount(); i++) {
            // A page fills the pager when its left edge is where the pager is scrolled to; during
            // a scroll no page lines up and the result is 0.
            if (pages.getChildAt(i).getLeft() == pager.getScrollX()) {
                return shadowOf(((ImageView) pages.getChildAt(i)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }
}
