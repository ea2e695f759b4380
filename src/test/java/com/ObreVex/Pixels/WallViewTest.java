/*
 * Drives the AR wall view reached from an artwork's details screen: openWallView goes from the
 * details to the framed print's preview to the wall activity, then waits until that activity's
 * ViroView has a scene. Small helpers read the scene, its root's child nodes and the info text,
 * while setMarker and placePainting push the AR flow through its steps by feeding tracking, an
 * anchor and a camera move to the ViroView and clicking the set-marker button. The tests then
 * check placing, undo, resizing, reset and close, and the screenshot's storage permission, saved
 * file and failure toast.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static com.ObreVex.Pixels.PrintTest.text;
import static com.ObreVex.Pixels.PrintTest.waitForPrice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.Ixrizo.R;
import com.ObreVex.Pixels.ViroCore.CustomImageViroCoreActivity;
import com.ObreVex.Pixels.ViroCore.CustomImageViroCoreCameraActivity;
import com.viro.core.ARScene;
import com.viro.core.Box;
import com.viro.core.Node;
import com.viro.core.Vector;
import com.viro.core.ViroView;

import Utils.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The wall view in AR and its screenshot. */
@RunWith(AppTestRunner.class)
public class WallViewTest {

    @Before
    public void setUp() throws Exception {
        PrintTest.arDevice();
    }

    /** The details drawer's camera: the framed print's preview, which goes straight on to the wall view. */
    private static ActivityController<CustomImageViroCoreCameraActivity> openWallView() {
        DetailsViewActivity details = PrintTest.openDetails();
        View camera = details.findViewById(R.id.drawer_camera_imageview_container);
        assertEquals(View.VISIBLE, camera.getVisibility());
        // The camera gets its click listener only once the products have loaded, so a click before
        // that would start nothing.
        waitUntil("the products", camera::hasOnClickListeners);
        camera.performClick();
        CustomImageViroCoreActivity preview = AppHost.<CustomImageViroCoreActivity>startNext(details).get();
        ActivityController<CustomImageViroCoreCameraActivity> wall = AppHost.startNext(preview);
        // Under them, the artwork's products.
        assertEquals(ArtworkViewActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The scene exists only after AR start-up, and every helper below reads it, so callers get
        // the wall only once it is there.
        waitUntil("the AR start-up", () -> scene(wall.get()) != null);
        return wall;
    }

    private static ViroView viroView(CustomImageViroCoreCameraActivity wall) {
        // The ViroView is taken to be the content view's first child; the cast fails if the layout
        // puts anything else first.
        return (ViroView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ARScene scene(CustomImageViroCoreCameraActivity wall) {
        return viroView(wall).getScene();
    }

    private static String info(CustomImageViroCoreCameraActivity wall) {
        return text(wall.getWindow().getDecorView(), R.id.ar_info_text_view);
    }

    private static List<Node> nodes(CustomImageViroCoreCameraActivity wall) {
        return scene(wall).getRootNode().getChildNodes();
    }

    /** Tracking finds the floor, the camera looks down at the wall's foot, and the marker is set. */
    private static void setMarker(CustomImageViroCoreCameraActivity wall) {
        // Each info text check pins the step the flow is at: look around, then target found, then
        // position the marker, then position the artwork.
        assertEquals(wall.getString(R.string.ar_look_around), info(wall));
        scene(wall).updateTracking(ARScene.TrackingState.NORMAL, ARScene.TrackingStateReason.NONE);
        // The anchor lies 1.5 m below and 2 m in front of the camera; that height is where the
        // painting's foot is later held.
        scene(wall).findAnchor(new Vector(0, -1.5f, -2));
        assertEquals(wall.getString(R.string.ar_target_found), info(wall));
        // The target-found message gives way to the marker prompt only once time passes on the
        // main looper; 1000 ms of fake time is enough here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(wall.getString(R.string.ar_position_the_marker), info(wall));
        viroView(wall).moveCamera(new Vector(0, 0, 0), new Vector(-0.6f, 0, 0), new Vector(0, -0.6f, -1));
        wall.findViewById(R.id.ar_set_marker_button).performClick();
        assertEquals(wall.getString(R.string.ar_position_the_artwork), info(wall));
    }

    private static void placePainting(CustomImageViroCoreCameraActivity wall) {
        setMarker(wall);
        // A second click on the same button places the painting, after which the actions and
        // product options show.
        wall.findViewById(R.id.ar_set_marker_button).performClick();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.camera_on_actions_container).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.product_options_widget).getVisibility());
    }

    /** The painting's height in metres: the custom image's total height, once it is in. */
    private static float paintingHeight(CustomImageViroCoreCameraActivity wall) {
        List<Node> nodes = nodes(wall);
        // The last root child is read as the painting and its geometry cast to Box; the height is
        // in metres.
        return ((Box) nodes.get(nodes.size() - 1).getGeometry()).getHeight();
    }

    @Test
    public void paintingIsPlacedUndoneResetAndClosed() {
        ActivityController<CustomImageViroCoreCameraActivity> controller = openWallView();
        CustomImageViroCoreCameraActivity wall = controller.get();
        setMarker(wall);
        // Undo takes the painting and the marker away, for the marker to be set again.
        wall.findViewById(R.id.undo_next_step).performClick();
        assertEquals(wall.getString(R.string.ar_position_the_marker), info(wall));
        assertEquals(1, nodes(wall).size());
        wall.findViewById(R.id.ar_set_marker_button).performClick();
        // Setting the marker again adds a second child; the next click places the painting.
        assertEquals(2, nodes(wall).size());
        wall.findViewById(R.id.ar_set_marker_button).performClick();
        // 20 x 16 in with a 2 in mat and a 1 in frame.
        waitUntil("the custom image on the painting", () -> Math.abs(paintingHeight(wall) - 22 * .0254f) < 1e-4);
        waitForPrice(wall, "$80.20");
        // Dragged down, the painting stops with its foot on the marker (1.5 m below the camera).
        Node painting = nodes(wall).get(1);
        // The drag aims at y -5, far below the floor, so the check shows the painting is held at
        // the floor rather than following the touch.
        painting.touchDrag(new Vector(0, -5, -2.5f));
        // The expected centre is the floor at -1.5 plus half the height plus 0.015: -1.5 + 0.2794
        // + 0.015 = -1.2056, within 1e-4.
        assertEquals(-1.5f + paintingHeight(wall) / 2 + .015f, painting.getPositionRealtime().y, 1e-4);

        // Picking the first size drops the price to $38.20 and the total height to 14 in, that is
        // 0.3556 m.
        PrintTest.pick(wall, R.id.image_size_button, 0);
        waitForPrice(wall, "$38.20");
        waitUntil("the new size on the painting", () -> Math.abs(paintingHeight(wall) - 14 * .0254f) < 1e-4);

        wall.findViewById(R.id.reset_button).performClick();
        // Reset recreates the activity; idling lets that happen, after which the controller hands
        // back a new instance that starts AR again from the first step with the actions hidden.
        shadowOf(Looper.getMainLooper()).idle();
        CustomImageViroCoreCameraActivity again = controller.get();
        assertTrue(again != wall);
        waitUntil("the AR start-up", () -> scene(again) != null);
        assertEquals(again.getString(R.string.ar_look_around), info(again));
        assertEquals(View.GONE, again.findViewById(R.id.camera_on_actions_container).getVisibility());
        again.findViewById(R.id.close_before_setup).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void screenshotIsSavedOnceStorageIsGranted() throws Exception {
        CustomImageViroCoreCameraActivity wall = openWallView().get();
        placePainting(wall);
        View shot = wall.findViewById(R.id.screenshot_button);
        shot.performClick();
        // The first click only asks for storage with the helper's request code; nothing is saved
        // yet.
        assertEquals(PermissionHelper.STORAGE_REQUEST_CODE, shadowOf(wall).getLastRequestedPermission().requestCode);

        shadowOf(wall.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back on its own, so the grant is set on the shadow application
        // and the result is delivered by calling onRequestPermissionsResult directly.
        wall.onRequestPermissionsResult(PermissionHelper.STORAGE_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(wall.getString(R.string.ar_screen_capture), info(wall));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String[] saved = pictures.list();
        // Exactly one file must land in the public Pictures directory, named with the Pixels_
        // prefix and not empty.
        assertEquals(1, saved.length);
        assertTrue(saved[0].startsWith("Pixels_") && new File(pictures, saved[0]).length() > 0);

        // A view with no surface to capture.
        viroView(wall).layout(0, 0, 0, 0);
        // No toast has shown yet, so the error toast checked below can only come from this click.
        assertNull(ShadowToast.getTextOfLatestToast());
        shot.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There was an error saving your image", ShadowToast.getTextOfLatestToast());
    }
}
