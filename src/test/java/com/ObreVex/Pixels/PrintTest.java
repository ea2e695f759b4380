/*
 * Tests the print purchase path for the first artwork. It runs from the details drawer's cart to
 * the product tiles, then to the CustomImageViroCoreActivity preview with its options and price,
 * then to the BuyOnlineActivity order page. Deep links are also tested into the wall view and into
 * the older CustomImageActivity. Before each test the device is given the AR camera feature. After
 * each option change the test waits for the new price in custom_price_textview. arDevice,
 * openDetails, text, waitForPrice and pick are package-visible for other tests.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViroCore.CustomImageViroCoreActivity;
import com.ObreVex.Pixels.ViroCore.CustomImageViroCoreCameraActivity;
import com.ObreVex.Pixels.ViroCore.SelectedImageDataSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An artwork's products and prices, customising a print, buying it online. */
@RunWith(AppTestRunner.class)
public class PrintTest {

    @Before
    public void setUp() throws Exception {
        // Declares the AR camera feature on the package manager before any activity starts in each
        // test.
        arDevice();
    }

    /** A device that supports AR. */
    static void arDevice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true);
    }

    /** From the app's start, the details of the first artwork (1017, "Aurora", landscape). */
    static DetailsViewActivity openDetails() {
        // The stub server is set up before the main activity starts.
        AppHost.server();
        MainActivity main = AppHost.startMain();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        waitUntil("the grid", () -> grid.getChildCount() > 0);
        // Guards this helper's premise: the grid's first entry must be 1017, or every later price
        // and URL would belong to another image.
        assertEquals("1017", BaseActivity.imgALL.get(0).imageID);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return AppHost.<DetailsViewActivity>startNext(main).get();
    }

    /** The product tiles on the artwork view's page of the first artwork. */
    private static List<View> tiles(ArtworkViewActivity artwork) {
        // The pager may hold several pages, so only the page named Aurora is used. Its tiles are
        // gathered from part1 and then part2, in order.
        List<View> tiles = new ArrayList<View>();
        ViewPager pager = (ViewPager) artwork.findViewById(R.id.artwork_view_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (text(page, R.id.product_image_name).equals("Aurora")) {
                for (int part : new int[]{R.id.image_product_options_linearlayout_part1, R.id.image_product_options_linearlayout_part2}) {
                    ViewGroup row = (ViewGroup) page.findViewById(part);
                    for (int k = 0; k < row.getChildCount(); k++) {
                        tiles.add(row.getChildAt(k));
                    }
                }
            }
        }
        return tiles;
    }

    /** The cart in the details drawer. */
    private static ArtworkViewActivity openProducts(DetailsViewActivity details) {
        details.findViewById(R.id.drawer_cart_imageview).performClick();
        ArtworkViewActivity artwork = AppHost.<ArtworkViewActivity>startNext(details).get();
        // Five tiles means both rows have been built.
        waitUntil("the products", () -> tiles(artwork).size() == 5);
        return artwork;
    }

    /** The framed print's preview, from its tile. */
    private static CustomImageViroCoreActivity openPreview() {
        ArtworkViewActivity artwork = openProducts(openDetails());
        tiles(artwork).get(0).performClick();
        CustomImageViroCoreActivity preview = AppHost.<CustomImageViroCoreActivity>startNext(artwork).get();
        // $80.20 is the framed print's starting price. Waiting on it confirms the preview has
        // loaded its options.
        waitForPrice(preview, "$80.20");
        return preview;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void waitForPrice(Activity screen, String price) {
        // Reads through the decor view, so any activity whose layout has custom_price_textview can
        // be checked.
        waitUntil("the price " + price, () -> text(screen.getWindow().getDecorView(), R.id.custom_price_textview).equals(price));
    }

    /** Taps an option button and the given row of the popup it opens. */
    static void pick(Activity screen, int button, int row) {
        screen.findViewById(button).performClick();
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.size_listview);
        // Needs row + 1 laid-out children before the row can be clicked.
        waitUntil("the options", () -> list.getChildCount() > row);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** Taps the frame or mat button and the given entry of the pager it opens. */
    private static void pickFromPager(Activity screen, int button, int index) {
        screen.findViewById(button).performClick();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.product_options_pager);
        // Pager entries are looked up by a view id equal to their index.
        waitUntil("the pager", () -> pager.findViewById(index) != null);
        pager.findViewById(index).performClick();
    }

    /** The preview shown, once checked to be drawn to one scale across and down the server's totals. */
    private static Bitmap previewFollowingTotals(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        SizeF totals = SelectedImageDataSingleton.getInstance().getmImageSize();
        // Bitmap pixels per unit of the server's totals must agree across and down within 0.1. For
        // example, 400×320 pixels for 20×16 totals gives 20 and 20.
        assertEquals(bitmap.getWidth() / totals.getWidth(), bitmap.getHeight() / totals.getHeight(), 0.1);
        return bitmap;
    }

    @Test
    public void cartShowsProductsInStoredCurrency() {
        DetailsViewActivity details = openDetails();
        // Set after details opens but before the products screen, which then shows currency index
        // 2, here euros.
        DataStore.setCurrency(2);
        List<View> tiles = tiles(openProducts(details));
        String[] types = {"framedprint", "canvasprint", "acrylicprint", "artprint", "greetingcard"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], tiles.get(i).getTag());
        }
        assertEquals("Framed Print", text(tiles.get(0), R.id.product_name_textview));
        // The first and last tiles show their lowest price after "from".
        assertEquals("from €34.04", text(tiles.get(0), R.id.product_price_textview));
        assertEquals("from €4.55", text(tiles.get(4), R.id.product_price_textview));
    }

    @Test
    public void optionsAskServerForPreviewAndPrice() {
        CustomImageViroCoreActivity preview = openPreview();
        ImageView image = (ImageView) preview.findViewById(R.id.preview_custom_image);
        waitUntil("the preview", () -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        Bitmap blackFrame = previewFollowingTotals(image);

        pickFromPager(preview, R.id.frame_button, 2);
        waitForPrice(preview, "$93.40");
        // Compares by reference, so a new Bitmap object ends the wait.
        waitUntil("the new preview", () -> ((BitmapDrawable) image.getDrawable()).getBitmap() != blackFrame);
        Bitmap otherFrame = previewFollowingTotals(image);
        // The other frame changes the bitmap's width as well as its pixels.
        assertNotEquals(blackFrame.getWidth(), otherFrame.getWidth());
        assertFalse(blackFrame.sameAs(otherFrame));
        pickFromPager(preview, R.id.mat_button, 0);
        waitForPrice(preview, "$76.60");
        // A mat width brings the product's mat back.
        pick(preview, R.id.mat_width_button, 3);
        // Mat width row 3 sets 3.0" and the price moves to $102.40.
        waitForPrice(preview, "$102.40");
        assertEquals("3.0\"", text(preview.getWindow().getDecorView(), R.id.mat_width_button));
        pick(preview, R.id.image_size_button, 0);
        waitForPrice(preview, "$53.20");

        // Canvas print has no mat, so the mat options layout is GONE.
        pick(preview, R.id.product_button, 1);
        waitForPrice(preview, "$95.00");
        assertEquals("Canvas Print", text(preview.getWindow().getDecorView(), R.id.product_button));
        assertEquals(View.GONE, preview.findViewById(R.id.mat_option_layout).getVisibility());
        waitUntil("the new preview", () -> image.getVisibility() == View.VISIBLE);
        // Currency row 3 shows GBP and a price in pounds.
        pick(preview, R.id.currency_button, 3);
        waitForPrice(preview, "£75.05");
        assertEquals("GBP", text(preview.getWindow().getDecorView(), R.id.currency_button));
    }

    @Test
    public void buyOnlineOpensOrderPageOfChosenOptions() {
        CustomImageViroCoreActivity preview = openPreview();
        // Frame entry 3 is silver. The expected URL joins the base URL with the preview's starting
        // options and that frame.
        pickFromPager(preview, R.id.frame_button, 3);
        waitForPrice(preview, "$89.00");
        preview.findViewById(R.id.buy_online_button).performClick();
        BuyOnlineActivity buy = AppHost.<BuyOnlineActivity>startNext(preview).get();

        String order = URLHelper.getPixelsBaseURL() + "api/vieworderpage?imageid=1017&producttype=framedprint"
                + "&matid=white&matwidth=2.0&imagewidth=20.0&imageheight=16.0&frameid=silver&currencyid=USD";
        assertEquals(order, shadowOf((WebView) buy.findViewById(R.id.buy_webview)).getLastLoadedUrl());
    }

    @Test
    public void greetingCardsHaveNoWallView() {
        CustomImageViroCoreActivity preview = openPreview();
        View wallView = preview.findViewById(R.id.wallview_button);
        assertEquals(View.VISIBLE, wallView.getVisibility());
        pick(preview, R.id.product_button, 4);
        waitForPrice(preview, "$4.95");
        assertEquals(View.GONE, wallView.getVisibility());
        pick(preview, R.id.product_button, 0);
        waitForPrice(preview, "$80.20");
        assertEquals(View.VISIBLE, wallView.getVisibility());
    }

    @Test
    public void deepLinkOpensWallViewWithItsOptions() {
        AppHost.server();
        AppHost.startMain();
        // The link first goes through the package manager to check that the manifest routes it to
        // CustomImageViroCoreActivity. It is then launched with that explicit class.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gallery-api.example/?apiimageid=1017"
                + "&apiproducttype=framedprint&apiimagewidth=14&apiimageheight=11&apiframesku=walnut&apimatsku=cream"
                + "&apimatwidth=3&currencyid=USD"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(CustomImageViroCoreActivity.class.getName(), target.activityInfo.name);
        link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        CustomImageViroCoreActivity preview = Robolectric.buildActivity(CustomImageViroCoreActivity.class, link).setup().get();

        // The preview goes on to the wall-view camera activity by itself. That screen's size label
        // shows the link's width and height.
        CustomImageViroCoreCameraActivity wall = AppHost.<CustomImageViroCoreCameraActivity>startNext(preview).get();
        waitForPrice(wall, "$70.40");
        assertEquals("14.0\"\n x \n11.0\"", text(wall.getWindow().getDecorView(), R.id.image_size_button));
    }

    /** The older preview screen, opened by a deep link in its own query form. */
    private static CustomImageActivity olderPreview(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // An explicit class name, so no intent resolution takes place for the older screen.
        intent.setClassName(RuntimeEnvironment.getApplication(), CustomImageActivity.class.getName());
        return Robolectric.buildActivity(CustomImageActivity.class, intent).setup().get();
    }

    @Test
    public void olderPreviewTakesALinkWithoutMatsAndClosesOnOneItCannotRead() {
        AppHost.server();
        AppHost.startMain();
        // A canvas has no mats, so its link names none.
        CustomImageActivity canvas = olderPreview("https://gallery-api.example/?imageId=1017&productType=canvasprint"
                + "&imageWidth=20&imageHeight=16&frameId=black");
        // Waiting on the size label confirms the link was read without any mat values.
        waitUntil("the chosen size", () -> text(canvas.getWindow().getDecorView(), R.id.image_size_button).equals("20.0\"\n x \n16.0\""));
        // Not finishing means the screen accepted the link.
        assertFalse(canvas.isFinishing());
        // An art print's link may leave out the mat width.
        CustomImageActivity art = olderPreview("https://gallery-api.example/?imageId=1017&productType=artprint"
                + "&imageWidth=20&imageHeight=16&matId=white");
        // Same size check, for an art print link that names a mat but no mat width.
        waitUntil("the art print's size", () -> text(art.getWindow().getDecorView(), R.id.image_size_button).equals("20.0\"\n x \n16.0\""));
        // A link that is no URL has nothing to show.
        assertTrue(olderPreview("gallery://open?imageId=1017").isFinishing());
    }
}
