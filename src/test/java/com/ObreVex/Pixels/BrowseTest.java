/*
 * Checks the grid after the app's start against the gallery server. The first sixteen entries of
 * imgALL are real artworks with the server's titles, the seventeenth is a stub, and each shown
 * cell's id is its artwork's numeric id.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.model.aGridImage;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Browse the artwork grid, from the app's start. */
@RunWith(AppTestRunner.class)
public class BrowseTest {

    @Test
    public void gridHoldsTheServersFirstPage() {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.<MainActivity>startNext(AppHost.launchSplash().get()).get();
        GridView grid = (GridView) main.findViewById(R.id.gridview);

        // Index 15 not being a stub means the whole 16-entry page is in. An id above zero means
        // the cells have been bound.
        waitUntil("the first page in the grid", () -> !BaseActivity.imgALL.isEmpty()
                && !BaseActivity.imgALL.get(15).isStub && grid.getChildCount() > 0 && grid.getChildAt(0).getId() > 0);
        for (int i = 0; i < 16; i++) {
            aGridImage image = BaseActivity.imgALL.get(i);
            assertFalse(image.isStub);
            assertEquals(server.imageTitle(image.imageID), image.artworkName);
        }
        // The stub at index 16 follows the page.
        assertTrue(BaseActivity.imgALL.get(16).isStub);
        // Each cell shown carries its artwork's id, which a tap opens.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(Integer.parseInt(BaseActivity.imgALL.get(i).imageID), grid.getChildAt(i).getId());
        }
    }
}
