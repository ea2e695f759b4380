/*
 * Drives uploading an image for signed-in member 101, from the gallery or the Dropbox chooser,
 * through the upload form to the fake server. openUploadPrompt taps row 4 of the sliding menu,
 * then a control of the prompt dialog, and starts the picker activity. The test answers the
 * picker's started intent with a shadow result: for the gallery, MediaStoreStandIn stands in for
 * the media store and serves a PNG made by makeImage. fill waits until the form has loaded its
 * choices before it types, and comparing the member's images on the server before and after shows
 * whether an upload was made.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;

import galleryapi.GalleryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Upload an image from the device gallery or Dropbox, from the user menu's upload prompt. */
@RunWith(AppTestRunner.class)
public class UploadImageTest {

    /** The device's media store, as the gallery app answers a pick: one image, a file the test made. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; pickFromGallery sets the file
         * before it registers the provider.
         */
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever the uri or selection, the answer is one row with the file's absolute path,
            // in the column the app asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row holds one value, so it fits a projection of one column.
            cursor.addRow(new Object[] {image.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only access is enough, because the app only reads the picked file.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Matches the PNG format makeImage writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The upload only reads from the store, so the write methods below change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryImageIsUploadedListedAndFound() throws Exception {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        // A copy of the member's images before the upload, so the new one can be found by
        // difference.
        List<String> before = server.memberImages("101");

        UploadImageActivity form = pickFromGallery(openUploadPrompt(main, R.id.upload_camera));
        fillAndSubmit(form, "Quay at Dawn");
        // The picked image is shown, scaled to 1000 px on its longer side.
        Bitmap shown = ((BitmapDrawable) ((ImageView) form.findViewById(R.id.Upload_Image)).getDrawable()).getBitmap();
        // The picked image is 300 by 200, so the wider side is scaled from 300 to 1000 and the
        // height to about 667.
        assertEquals(1000, shown.getWidth());

        // A finished upload starts the member's profile screen.
        ViewProfileActivity profile = AppHost.<ViewProfileActivity>startNext(form).get();
        List<String> after = new ArrayList<>(server.memberImages("101"));
        // Removing the earlier ids leaves only what this upload added.
        after.removeAll(before);
        assertEquals(1, after.size());
        String id = after.get(0);
        assertEquals("Quay at Dawn", server.imageTitle(id));
        GridView grid = (GridView) profile.findViewById(R.id.gridview);
        waitUntil("the new image in the profile grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == before.size() + 1);
        // Cell 0 is the new image, so the profile grid lists the newest first.
        grid.performItemClick(null, 0, 0);
        assertEquals(id, shadowOf(profile).getNextStartedActivity().getStringExtra("clicked-id"));

        // The action bar's search box is static in BaseActivity, so it can be reached without a
        // reference to the current screen.
        BaseActivity.barSearchEditText.setText("Quay at Dawn");
        BaseActivity.barSearchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The newly uploaded title is found by search as the first result.
        waitUntil("the search to find it", () -> !BaseActivity.imgALL.isEmpty() && id.equals(BaseActivity.imgALL.get(0).imageID));
    }

    @Test
    public void dropboxFileIsCopiedAndUploaded() throws Exception {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        int before = server.memberImages("101").size();

        Activity picker = openUploadPrompt(main, R.id.upload_dropbox);
        // The Dropbox control starts a GET_CONTENT chooser rather than the gallery's pick.
        Intent choose = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        File chosen = makeImage("dunes.jpg");
        shadowOf(picker).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The chosen file is copied before the form is started, so the wait ends when the picker
        // asks to start the next activity.
        waitUntil("the copy", () -> shadowOf(picker).peekNextStartedActivity() != null);

        UploadImageActivity form = AppHost.<UploadImageActivity>startNext(picker).get();
        File copy = new File(form.getIntent().getStringExtra("FILE-PATH"));
        // The copy keeps the chosen file's name and goes to the public Downloads folder.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dunes.jpg"), copy);
        // Same length as the original, as a check that the whole file was copied.
        assertEquals(chosen.length(), copy.length());
        fillAndSubmit(form, "Dunes at Noon");
        assertEquals(before + 1, server.memberImages("101").size());
        // Here the form finishes after a successful upload.
        assertTrue(form.isFinishing());
    }

    @Test
    public void chooserFailuresCloseThePicker() throws Exception {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");

        // Backing out of the chooser closes the picker and says nothing.
        Activity picker = openUploadPrompt(main, R.id.upload_dropbox);
        // The prompt is kept to show that a cancel adds no dialog of its own.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A cancelled chooser finishes the picker at once.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertEquals(prompt, ShadowDialog.getLatestDialog());

        // A chooser that fails otherwise shows its error box on the screen behind.
        picker = openUploadPrompt(main, R.id.upload_dropbox);
        // Any result other than OK or cancel counts as a failed chooser.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_FIRST_USER, null);
        assertTrue(picker.isFinishing());
        assertEquals("Dropbox permission denied or cancelled. Please try again.", errorText());

        // A file that is no image is not taken.
        picker = openUploadPrompt(main, R.id.upload_dropbox);
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        // An empty text file is enough to be refused by its type.
        notes.createNewFile();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertTrue(picker.isFinishing());
        assertEquals("Unsupported file type. Please try again.", errorText());
        // No form is started for a file that is not taken.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void missingFieldsAreNamedAndNothingIsSent() throws Exception {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        int before = server.memberImages("101").size();
        // This time from the own profile's images list: "Upload from Camera Roll".
        ViewProfileActivity profile = OwnImagesTest.ownImagesRow(main, 2);
        UploadImageActivity form = pickFromGallery(AppHost.startNext(profile).get());
        EditText medium = (EditText) form.findViewById(R.id.Upload_Medium);
        // The medium field gets its click listener only once the upload choices arrive from the
        // server, so this wait stands for that load.
        waitUntil("the upload parameters in the form", () -> medium.hasOnClickListeners());
        View submit = form.getActionBar().getCustomView().findViewById(R.id.upload_ac_submit);

        // Title and artist given (the artist is filled in from the server), no medium.
        ((EditText) form.findViewById(R.id.Upload_ArtworkTitle)).setText("Quay at Dawn");
        submit.performClick();
        // The popup names each missing field on its own line, after a blank line.
        assertEquals("You must enter values for the following fields: \n\nMedium", popupText());

        // Medium chosen, title and artist left empty.
        ((EditText) form.findViewById(R.id.Upload_ArtworkTitle)).setText("");
        ((EditText) form.findViewById(R.id.Upload_ArtistName)).setText("");
        medium.performClick();
        // Picking the second medium in the list fills the field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        submit.performClick();
        // Artist name comes before Artwork title when both are missing.
        assertEquals("You must enter values for the following fields: \n\nArtist name\nArtwork title", popupText());

        assertNull(shadowOf(form).getNextStartedActivity());
        // Neither failed check sent an upload: no screen started and no image added.
        assertEquals(before, server.memberImages("101").size());
    }

    @Test
    public void priceBoxesKeepAMistypedPriceAndTheLocalesDecimalComma() throws Exception {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        UploadImageActivity form = pickFromGallery(openUploadPrompt(main, R.id.upload_camera));
        GridLayout prices = (GridLayout) form.findViewById(R.id.Upload_Print_MarkUp);
        waitUntil("the print prices", () -> prices.getChildCount() > 0);
        // The price input of the first print size row, which exists only after the prices load.
        EditText price = (EditText) prices.getChildAt(0).findViewById(R.id.Price_Entry_Size_Input);

        price.setText("12.5.0");
        // Losing focus is how the box formats its price, so the test calls the listener directly.
        price.getOnFocusChangeListener().onFocusChange(price, false);
        // "12.5.0" cannot be read as a number, so the box keeps it as typed.
        assertEquals("12.5.0", price.getText().toString());

        Locale before = Locale.getDefault();
        // The default locale is switched for this part only and put back in finally, so later
        // tests keep their own.
        Locale.setDefault(Locale.GERMANY);
        try {
            price.setText("12,50");
            price.getOnFocusChangeListener().onFocusChange(price, false);
            // In the German locale "12,50" reads as 12.5 and is shown in that locale's currency
            // format.
            assertEquals(NumberFormat.getCurrencyInstance(Locale.GERMANY).format(12.5), price.getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void anUploadThatFailsSaysSoAndKeepsTheForm() throws Exception {
        GalleryServer server = AppHost.server();
        MainActivity main = AppHost.startMain();
        AppHost.signIn(server, "101");
        int before = server.memberImages("101").size();
        UploadImageActivity form = pickFromGallery(openUploadPrompt(main, R.id.upload_camera));
        // The form is filled but not yet sent, so the file can be removed first.
        View submit = fill(form, "Quay at Dawn");
        // The picked file is gone when the form is sent, so the request fails on the way.
        assertTrue(new File(form.getIntent().getStringExtra("FILE-PATH")).delete());
        submit.performClick();

        // A failed upload shows the general error box, reached through SignInTest's box reader.
        waitUntil("the error box", () -> SignInTest.boxes().contains("Error encountered"));
        assertEquals(before, server.memberImages("101").size());
        assertNull(shadowOf(form).getNextStartedActivity());
        // The form stays open with nothing started, so the member can try again.
        assertFalse(form.isFinishing());
    }

    /** Answers the gallery pick as the device would: a content uri of the media store, for a file the test made. */
    static UploadImageActivity pickFromGallery(Activity picker) throws Exception {
        Intent pick = shadowOf(picker).getNextStartedActivity();
        // The gallery control starts an ACTION_PICK activity, answered below.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        MediaStoreStandIn.image = makeImage("harbour.png");
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        return AppHost.<UploadImageActivity>startNext(picker).get();
    }

    static String popupText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Upload_info_popup_content)).getText().toString();
    }

    static String errorText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString();
    }

    static Activity openUploadPrompt(MainActivity main, int row) {
        ListView menu = (ListView) main.mSlidingMenu.findViewById(R.id.logged_inlistView);
        // Row 4 of the signed-in menu opens the upload prompt dialog.
        menu.performItemClick(null, 4, 4);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The row argument is the prompt's control for the source, gallery or Dropbox.
        prompt.findViewById(row).performClick();
        return AppHost.startNext(main).get();
    }

    static File makeImage(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A small 300 by 200 image, so the form's scaling has something to enlarge.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        // One pixel is coloured so the image is not all black.
        image.setRGB(10, 10, 0x2E6DA4);
        ImageIO.write(image, "png", file);
        return file;
    }

    static void fillAndSubmit(UploadImageActivity form, String title) {
        fill(form, title).performClick();
        // A finished upload starts another activity, so the wait ends when one is asked for.
        waitUntil("the upload to finish", () -> shadowOf(form).peekNextStartedActivity() != null);
    }

    /** Fills in the title and a medium, and gives the submit control. */
    static View fill(UploadImageActivity form, String title) {
        EditText medium = (EditText) form.findViewById(R.id.Upload_Medium);
        GridLayout prices = (GridLayout) form.findViewById(R.id.Upload_Print_MarkUp);
        // Typing before the medium list and the print prices load would not fill the form, so the
        // wait checks both.
        waitUntil("the upload parameters in the form", () -> medium.hasOnClickListeners() && prices.getChildCount() > 0);
        ((EditText) form.findViewById(R.id.Upload_ArtworkTitle)).setText(title);
        medium.performClick();
        // The second medium in the list, which is enough for the form to pass its check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return form.getActionBar().getCustomView().findViewById(R.id.upload_ac_submit);
    }
}
