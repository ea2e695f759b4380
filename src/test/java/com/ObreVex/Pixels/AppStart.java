package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;

import android.view.View;
import android.widget.GridView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aGridImage;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as its host would do it: the gallery API replacement, then SplashScreen from
 * the launcher, then the MainActivity it asks for, with its first page of artworks. Writes a
 * screenshot of each screen to target/screens/. Run by the README's start command; not a test.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GalleryServer server = AppHost.server();
        System.out.println("Started the gallery API replacement at " + server.baseUrl());

        SplashScreen splash = AppHost.launchSplash().get();
        System.out.println("Started SplashScreen");
        AppHost.screenshot(splash, "splash");

        MainActivity main = AppHost.<MainActivity>startNext(splash).get();
        System.out.println("Started MainActivity");
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        waitUntil("the first page of artworks and its images", () -> artworks() > 0
                && BaseActivity.currencyList.size() > 0 && imagesShown(grid));
        AppHost.screenshot(main, "main");
        System.out.println("MainActivity shows " + artworks() + " artworks from the server");
    }

    private static int artworks() {
        int count = 0;
        for (aGridImage image : BaseActivity.imgALL) {
            if (!image.isStub) {
                count++;
            }
        }
        return count;
    }

    private static boolean imagesShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.loading_progress).getVisibility() != View.GONE) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }
}
