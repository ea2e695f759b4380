package com.ObreVex.Pixels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Controller.VolleyController;
import com.ObreVex.Pixels.ViroCore.SelectedImageDataSingleton;
import com.ObreVex.Pixels.ViroCore.ViroCoreSingleton;
import com.android.volley.RequestQueue;

import galleryapi.GalleryServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the start and the tests: the gallery API replacement, the launcher's
 * start of SplashScreen, the start of each activity the app asks for, and the main looper run
 * while the app's background tasks finish.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the gallery API replacement (once) and gives it back with its seed reloaded. */
    public static GalleryServer server() {
        GalleryServer server = GalleryServer.start();
        server.reset();
        return server;
    }

    /**
     * Launches SplashScreen as a launcher would and lets its 800 ms pass. A launch starts a new
     * process, so the app's static state that outlives a test here is first put as a new process
     * has it: no search controller (it keeps an earlier search and its pages), no ViroCore
     * singletons, no Volley queue (one may park later requests for a URL behind a reply nobody
     * took), no loading dialog and no login screen showing.
     */
    public static ActivityController<SplashScreen> launchSplash() {
        ReflectionHelpers.setStaticField(BaseActivity.class, "searchDataControlCenter", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "LoadingDialog", null);
        ReflectionHelpers.setStaticField(SelectedImageDataSingleton.class, "instance", null);
        ReflectionHelpers.setStaticField(ViroCoreSingleton.class, "instance", null);
        RequestQueue queue = ReflectionHelpers.getStaticField(VolleyController.class, "mRequestQueue");
        if (queue != null) {
            queue.stop();
        }
        ReflectionHelpers.setStaticField(VolleyController.class, "mRequestQueue", null);
        PixelsLoginActivity.isLoginShowing = false;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashScreen> splash =
                Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return splash;
    }

    /** The app's start: SplashScreen, then MainActivity once its first page of artworks is in. */
    public static MainActivity startMain() {
        return startMainController().get();
    }

    /** The app's start as startMain does it, giving MainActivity's controller (to pause and resume it). */
    public static ActivityController<MainActivity> startMainController() {
        ActivityController<MainActivity> main = startNext(launchSplash().get());
        waitUntil("the first page of artworks and the option lists", () -> BaseActivity.imgALL.size() > 16
                && !BaseActivity.imgALL.get(0).isStub && BaseActivity.currencyList.size() > 0
                && BaseActivity.filterList.size() > 0 && BaseActivity.mediumList.size() > 0
                && BaseActivity.sortList.size() > 0 && BaseActivity.collectionList.size() > 0);
        return main;
    }

    /**
     * The app's start by a member whose sign-in an earlier run stored with its client token:
     * SplashScreen, then MainActivity (which keeps both tokens) once its first page is in.
     */
    public static ActivityController<MainActivity> startMainSignedIn(GalleryServer server, String memberId) {
        ActivityController<SplashScreen> splash = launchSplash();
        DataStore.setClientToken(server.issueToken(""));
        signIn(server, memberId);
        ActivityController<MainActivity> main = startNext(splash.get());
        waitUntil("the first page of artworks", () -> BaseActivity.imgALL.size() > 16
                && !BaseActivity.imgALL.get(0).isStub && BaseActivity.currencyList.size() > 0);
        return main;
    }

    /** Leaves the app as a finished sign-in of this member does: user token, member and name. */
    public static void signIn(GalleryServer server, String memberId) {
        DataStore.setUserToken(server.issueToken(memberId));
        DataStore.setUserMemberId(memberId);
        DataStore.setUserMemberType("member");
        DataStore.setUserName(server.memberField(memberId, "firstname") + " "
                + server.memberField(memberId, "lastname"));
    }

    /** Starts, as the system would, the next activity that from asked for. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Run by AppTestRunner after each test: the main looper runs until the app's background tasks
     * are done, as the process would go on after a test's last step. Robolectric drops the
     * looper's messages when a test ends, and a task waiting for one would block later tests.
     */
    public static void endProcess() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until done holds, while the app's background work goes on. */
    public static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Writes a PNG of the activity's window to target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
