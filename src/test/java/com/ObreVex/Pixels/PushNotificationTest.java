/*
 * Robolectric tests of push notifications from registration through delivery to the pages that
 * show them. After sign-in the app registers with GCM and stores the id and app version in
 * DataStore. The server must know that device for the member. A push is delivered as a broadcast
 * and handled by GcmIntentService. When the app is in front, the push is logged to the
 * notification_log table and shown as a banner; otherwise it becomes a system notification and is
 * logged once tapped. The bell page lists that log, and the settings page saves toggles both to
 * the server and to a local file that filters later pushes. Each test gets a new server and no
 * push files, and Play services are marked available again afterward.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Controller.GcmIntentService;
import com.ObreVex.Pixels.DataBase.PixelsDbHelper;
import com.ObreVex.Pixels.Fragments.ActivityFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import Utils.NotificationExternalReadWrite;
import galleryapi.GalleryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push registration, receiving a push, the notifications list, notification settings. */
@RunWith(AppTestRunner.class)
public class PushNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GalleryServer server;

    @Before
    public void freshDevice() throws Exception {
        // A new server for each test, which the helpers below read through this field.
        server = AppHost.server();
        // The push queue and push settings live in files on external storage, under a folder the
        // app fixes once per process; each test is a fresh device without them.
        Field folder = NotificationExternalReadWrite.class.getDeclaredField("directory");
        // The directory field is private and static, so it is read through reflection with a null
        // receiver.
        folder.setAccessible(true);
        // The file names are appended straight to the folder value; delete simply returns false
        // when a file is absent.
        new File(folder.get(null) + "gcm-temp.txt").delete();
        new File(folder.get(null) + "gcm-settings.txt").delete();
    }

    @After
    public void playServicesBack() {
        // resultCode is static, so a test that marks Play services missing would otherwise leave
        // them missing for the tests after it.
        GooglePlayServicesUtil.resultCode = ConnectionResult.SUCCESS;
    }

    @Test
    public void resumeRegistersOnceAndSendsTheDeviceId() {
        // registered() waits both for a stored id and for the server to know that id for member
        // 101.
        ActivityController<MainActivity> main = AppHost.startMainSignedIn(server, "101");
        String id = registered();

        // A second resume must keep the stored id and the recorded app version 1, not register
        // again.
        main.pause().resume();
        settle();
        assertEquals(id, DataStore.getUserGCMRegisterationID());
        assertEquals(1, (int) DataStore.getUserGCMRecordAppVersion());
    }

    @Test
    public void anUpdatedAppRegistersAgainWhenTheActionBarRefreshes() {
        ActivityController<MainActivity> main = AppHost.startMainSignedIn(server, "101");
        String old = registered();

        // Raising the package's versionCode to 2 makes the stored registration belong to an older
        // app version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        main.pause().resume();
        settle();
        // Resuming alone does not register again for the new version.
        assertEquals(old, DataStore.getUserGCMRegisterationID());
        // A saved profile refreshes the action bar, which registers again for the new version.
        ProfileTest.menuRow(main.get(), 3);
        waitUntil("the edit screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // Main is paused because the editor is now in front; submitting the editor is what
        // registers again.
        main.pause();
        AppHost.<EditProfileActivity>startNext(main.get()).get().findViewById(R.id.edit_submit).performClick();
        waitUntil("a new registration", () -> !DataStore.getUserGCMRegisterationID().equals(old));
        registered();
        // The new registration records app version 2.
        assertEquals(2, (int) DataStore.getUserGCMRecordAppVersion());
    }

    @Test
    public void pushInFrontShowsTheBannerWhoseTapOpensTheFeed() {
        MainActivity main = AppHost.startMainSignedIn(server, "101").get();
        registered();
        // Only the package of this component matters to inFront; the app's own package marks the
        // process as in front.
        inFront(new ComponentName(app, MainActivity.class));

        push("like", "101", "Ben liked your image");
        // A "like" push is logged with type "liked" as soon as it arrives while the app is in
        // front.
        assertEquals(Collections.singletonList("liked: Ben liked your image"), logged());
        PopupWindow banner = shadowOf(app).getLatestPopupWindow();
        assertTrue(banner.isShowing());
        assertEquals("Ben liked your image", text(banner.getContentView(), R.id.notification_dp_content));

        banner.getContentView().findViewById(R.id.notification_dp_contentVIEW).performClick();
        // The banner tap opens the member's incoming feed filtered to image likes.
        assertFeed(AppHost.<ViewProfileActivity>startNext(main).get(), "imagelikes");
    }

    @Test
    public void pushWhileAwayPostsANotificationWhoseTapReplaysItAndOpensTheFeed() throws Exception {
        ActivityController<MainActivity> main = AppHost.startMainSignedIn(server, "101");
        registered();
        // The user leaves the app and its process ends: the push starts a new one, which has no
        // pages of artworks loaded yet.
        main.pause().stop().destroy();
        Field pages = BaseActivity.class.getDeclaredField("searchDataControlCenter");
        pages.setAccessible(true);
        pages.set(null, null);
        // A launcher package puts the app's process in the cached state, so the push goes to the
        // notification tray.
        inFront(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));

        push("follow", "101", "Dev started following you");
        // Nothing is logged while the push is only a system notification.
        assertTrue(logged().isEmpty());
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("Pixels", shadowOf(posted).getContentTitle());
        assertEquals("Dev started following you", shadowOf(posted).getContentText());

        // Sending the notification's PendingIntent restarts MainActivity; the push is logged only
        // then, as the next assertion shows.
        posted.contentIntent.send();
        MainActivity again = AppHost.<MainActivity>startNext(main.get()).get();
        assertEquals(Collections.singletonList("newfollower: Dev started following you"), logged());
        waitUntil("the redirect to the feed", () -> shadowOf(again).peekNextStartedActivity() != null);
        // A follow push lands on the unfiltered "all" feed.
        assertFeed(AppHost.<ViewProfileActivity>startNext(again).get(), "all");
    }

    @Test
    public void pushTypesMapToActivityTypesAndOnlyTheMembersOwnAreKept() {
        AppHost.startMainSignedIn(server, "101");
        registered();
        inFront(new ComponentName(app, MainActivity.class));

        push("like", "101", "a");
        push("favorite", "101", "b");
        push("comment", "101", "c");
        push("follow", "101", "d");
        push("upload", "101", "e");
        // This push is addressed to member 102 while 101 is signed in, so it is not logged.
        push("like", "102", "for Ben");
        // The log shows how push types map to logged types: like becomes liked, favorite becomes
        // favorited, comment becomes commented on, follow becomes newfollower, and upload becomes
        // uploaded.
        assertEquals(List.of("liked: a", "favorited: b", "commented on: c", "newfollower: d", "uploaded: e"), logged());
    }

    @Test
    public void bellListsTheLogNewestFirstRefreshesClearsAndOpensTheFeed() {
        MainActivity main = AppHost.startMainSignedIn(server, "101").get();
        registered();
        inFront(new ComponentName(app, MainActivity.class));
        push("like", "101", "Ben liked your image");
        push("comment", "101", "Chloe commented on your image");

        main.getActionBar().getCustomView().findViewById(R.id.bar_Navigation_notification).performClick();
        NotficationPageActivity page = AppHost.<NotficationPageActivity>startNext(main).get();
        PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.Notification_ListView);
        waitUntil("the log", () -> rows(list).size() == 2);
        // The page lists the newest entry first, which is the reverse of logged() order.
        assertEquals(List.of("Chloe commented on your image", "Ben liked your image"), rows(list));

        push("follow", "101", "Dev started following you");
        // The pull gesture is what reloads the list; the new push does not show without it.
        pull(list);
        waitUntil("the refreshed log", () -> rows(list).size() == 3);
        assertEquals("Dev started following you", rows(list).get(0));

        // Positions count the header wrapped by HeaderViewListAdapter, so position 2 picks the
        // second message, Chloe's comment, which the "comment" type below confirms.
        list.getRefreshableView().performItemClick(null, 2, 0);
        Intent feed = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("comment", feed.getStringExtra("isActivityDirect-TYPE"));
        assertEquals("101", feed.getStringExtra("memberid"));

        page.findViewById(R.id.Notification_Clear).performClick();
        // Idling lets the clear finish posting its changes to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // A cleared list shows a single empty-list row, which has no notification_content view and
        // so reads as null.
        assertEquals(Collections.singletonList(null), rows(list));
        assertTrue(logged().isEmpty());
        assertFalse(page.findViewById(R.id.Notification_Settings).isShown());
        assertTrue(page.findViewById(R.id.Close_notificatoin_view).isShown());
        page.findViewById(R.id.Close_notificatoin_view).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bellAsksForSignInThenSaysMissingDeviceId() {
        // A device without Google Play services: the app never registers for pushes.
        GooglePlayServicesUtil.resultCode = ConnectionResult.SERVICE_MISSING;
        MainActivity main = AppHost.startMain();
        View bell = main.getActionBar().getCustomView().findViewById(R.id.bar_Navigation_notification);

        bell.performClick();
        assertEquals(PixelsLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppHost.signIn(server, "101");
        bell.performClick();
        // Once signed in without a device id, the bell opens no page and shows the "Missing Device
        // Id" alert instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Missing Device Id", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());
    }

    @Test
    public void settingsLoadForThisDeviceAndLeavingSavesThemForPushes() {
        MainActivity main = AppHost.startMainSignedIn(server, "101").get();
        String id = registered();
        // The server holds likes turned off for this member on this device only, and the settings
        // page must show that.
        server.setNotificationSetting("101", id, "newlikes", false);
        inFront(new ComponentName(app, MainActivity.class));

        ListView menu = (ListView) main.mSlidingMenu.findViewById(R.id.logged_inlistView);
        // Row 7 of the signed-in menu opens NotificationSettings.
        menu.performItemClick(null, 7, 0);
        ActivityController<NotificationSettings> settings = AppHost.startNext(main);
        // toggle1 is the likes toggle and toggle3 the comments toggle.
        ToggleButton like = (ToggleButton) settings.get().findViewById(R.id.toggle1);
        ToggleButton comment = (ToggleButton) settings.get().findViewById(R.id.toggle3);
        waitUntil("the server's toggles", () -> !like.isChecked());
        assertTrue(comment.isChecked());

        comment.performClick();
        // Pausing the settings page is what saves them: comments turns off, likes stays off and
        // favorites stays on.
        settings.pause();
        waitUntil("the saved toggles", () -> !server.notificationSetting("101", id, "newcomments"));
        assertFalse(server.notificationSetting("101", id, "newlikes"));
        assertTrue(server.notificationSetting("101", id, "newfavorites"));

        // optBoolean defaults to true, so the wait ends only once the file has been written with
        // comments off.
        waitUntil("the local push settings", () -> !NotificationExternalReadWrite.readUserPushSetting()
                .optBoolean("commentsSetting", true));
        push("comment", "101", "dropped");
        push("like", "101", "dropped too");
        push("favorite", "101", "kept");
        // The local settings now drop comment and like pushes, so only the favorite is logged.
        assertEquals(Collections.singletonList("favorited: kept"), logged());
    }

    /** Waits for the stored registration id that the server got with this member's settings request. */
    private String registered() {
        // The member id is fixed at 101, the member every test here signs in.
        waitUntil("the registration", () -> !DataStore.getUserGCMRegisterationID().isEmpty()
                && server.knowsPushDevice("101", DataStore.getUserGCMRegisterationID()));
        // Settling lets any follow-up tasks queued by the registration finish before the id is
        // read.
        settle();
        return DataStore.getUserGCMRegisterationID();
    }

    /** Lets the tasks queued so far on the app's serial AsyncTask queue finish. */
    private static void settle() {
        boolean[] done = new boolean[1];
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this marker runs only after
        // every task queued before it; the array is a mutable holder the lambda can set.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitUntil("the app's queued tasks", () -> done[0]);
    }

    /** What the system's running-task list reports as the top activity. */
    private void inFront(ComponentName top) {
        // The process list has a single entry for the app, and its importance decides in front or
        // not.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        process.importance = top.getPackageName().equals(app.getPackageName())
                ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** Delivers a GCM message as GCM does, and waits until the service has handled it. */
    private void push(String type, String member, String message) {
        // The action and the category naming the app's package make the app's GCM receiver take
        // the broadcast; imageid 1001 and memberidtype "member" are the same for every push.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("activitytype", type).putExtra("memberid", member).putExtra("memberidtype", "member")
                .putExtra("imageid", "1001").putExtra("message", message));
        // Idling the main looper delivers the broadcast, and the receiver then starts the service
        // that is taken next.
        shadowOf(Looper.getMainLooper()).idle();
        // The service is built with the very intent the receiver started, then created and given
        // start id 1.
        Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service is treated as finished once the newest wake lock is released.
        waitUntil("the push handled", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        // The 100 ms lets delayed main-thread work, such as showing the banner, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The notification log, oldest first, as "type: message". */
    private List<String> logged() {
        PixelsDbHelper db = new PixelsDbHelper(app);
        List<String> rows = new ArrayList<>();
        // Ordering by id gives the order the entries were written in; try-with-resources closes
        // the cursor before the helper.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT type, msg FROM notification_log ORDER BY id", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ": " + c.getString(1));
            }
        }
        db.close();
        return rows;
    }

    /** The messages the list shows, top first; null for the empty-list row. */
    private static List<String> rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // Before the page sets its adapter, the view holds no HeaderViewListAdapter, so the list
        // counts as empty.
        if (!(view.getAdapter() instanceof HeaderViewListAdapter)) {
            return Collections.emptyList();
        }
        // Unwrapping skips the header, so index 0 is the first message.
        ListAdapter notes = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < notes.getCount(); i++) {
            // A row without the content view stands for the empty-list row and is given as null.
            TextView content = (TextView) notes.getView(i, null, view).findViewById(R.id.notification_content);
            rows.add(content == null ? null : content.getText().toString());
        }
        return rows;
    }

    /** Pulls the list down from its top and lets go, as a finger would. */
    private static void pull(PullToRefreshListView list) {
        // Every event shares the same down time, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // The finger goes down at y 10, then moves from y 40 to y 1000 in steps of 30 (33 moves),
        // then lifts at 1000.
        for (int y = 40; y <= 1000; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

    private static void assertFeed(ViewProfileActivity profile, String filter) {
        // The feed fragment may be attached after the page starts, so the test waits for it in
        // fragment_holder.
        waitUntil("the activity feed", () -> profile.getFragmentManager().findFragmentById(R.id.fragment_holder)
                instanceof ActivityFragment);
        Fragment feed = profile.getFragmentManager().findFragmentById(R.id.fragment_holder);
        // Every feed checked here is member 101's incoming feed; only the filter differs.
        assertEquals("101", feed.getArguments().getString("memberid"));
        assertEquals(filter, feed.getArguments().getString("FilterID"));
        assertTrue(feed.getArguments().getBoolean("isIncoming"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
