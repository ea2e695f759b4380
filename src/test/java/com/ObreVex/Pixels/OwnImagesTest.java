/*
 * Tests editing and deleting a member's own images from the own profile. Edit opens the upload
 * form filled from the server and saves a new title. Delete asks first: No keeps the image and Yes
 * removes it. ownImagesRow and ownImagesGrid are package-private so other tests can call them.
 * They walk the path from the main menu to the profile, then to the images popup row, then to the
 * filled grid. Tests sign in before calling them, since the row clicked is in logged_inlistView.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Ixrizo.R;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Edit and delete one's own images, from the own profile's images list. */
@RunWith(AppTestRunner.class)
public class OwnImagesTest {

    @Test
    public void editOpensTheFormFilledFromTheServerAndSavesTheChange() {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        // Row 3 of the images popup gives a grid whose item click opens the edit form.
        ViewProfileActivity profile = ownImagesGrid(main, 3);
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);

        UploadImageActivity form = AppHost.<UploadImageActivity>startNext(profile).get();
        // The form names its image through the TARGET-IMAGE-ID extra. The server's title for that
        // id is the expected text.
        String id = form.getIntent().getStringExtra("TARGET-IMAGE-ID");
        EditText title = (EditText) form.findViewById(R.id.Upload_ArtworkTitle);
        EditText medium = (EditText) form.findViewById(R.id.Upload_Medium);
        // The medium field getting a click listener is taken as the sign that the form was filled
        // from the server. Only after that are the fields read.
        waitUntil("the image's info in the form", () -> medium.hasOnClickListeners());
        assertEquals(server.imageTitle(id), title.getText().toString());
        assertFalse(medium.getText().toString().isEmpty());

        title.setText("Harbour, Revisited");
        form.getActionBar().getCustomView().findViewById(R.id.upload_ac_submit).performClick();
        // Waits with peek so the started activity stays queued for the getNextStartedActivity
        // below.
        waitUntil("the change to be saved", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("Harbour, Revisited", server.imageTitle(id));
        assertEquals(ViewProfileActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheImage() {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        // The count is taken before any click, so both the No and the Yes outcomes are measured
        // against it.
        int count = server.memberImages("101").size();
        ViewProfileActivity profile = ownImagesGrid(main, 4);
        GridView grid = (GridView) profile.findViewById(R.id.gridview);

        grid.performItemClick(null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No closes the dialog and leaves the server's image count unchanged.
        confirm.findViewById(R.id.delete_no).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(count, server.memberImages("101").size());

        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        // Yes lowers the grid's count by one, and the server's list shrinks to match.
        waitUntil("the image to leave the grid", () -> grid.getAdapter().getCount() == count - 1);
        assertEquals(count - 1, server.memberImages("101").size());
    }

    /** Opens the own profile from the user menu ("View My Profile") and picks a row of its images list. */
    static ViewProfileActivity ownImagesRow(MainActivity main, int row) {
        ((ListView) main.mSlidingMenu.findViewById(R.id.logged_inlistView)).performItemClick(null, 2, 2);
        // Position 2 of logged_inlistView opens the profile, which startNext reads from main.
        ViewProfileActivity profile = AppHost.<ViewProfileActivity>startNext(main).get();
        profile.findViewById(R.id.listselector_tab_layout).performClick();
        // The tab click opens a PopupWindow. The latest one recorded by the application's shadow
        // is taken to be it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.images_listview)).performItemClick(null, row, row);
        // Idling the main looper runs the work the row click posted before the profile is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    /** The own images grid after an "Edit" or "Delete" row, once it is filled. */
    static ViewProfileActivity ownImagesGrid(MainActivity main, int row) {
        ViewProfileActivity profile = ownImagesRow(main, row);
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        // Waits for an adapter, an item listener and at least one image. A click before then would
        // find no listener or an empty grid.
        waitUntil("the own images in the grid", () -> grid.getAdapter() != null && grid.getOnItemClickListener() != null
                && grid.getAdapter().getCount() > 0);
        return profile;
    }
}
