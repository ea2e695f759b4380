/*
 * Robolectric tests of the signed-in member's menu on the main screen, run against a GalleryServer
 * from AppHost that the assertions read back. Each test starts from the same state: a fresh server
 * and main screen, member 101 signed in, and the main screen paused and resumed so it picks up the
 * session. The helpers click menu rows by position, open the edit screen as a started activity,
 * and tell a refused save from a real one by counting dialogs. Tests cover sign-out, a successful
 * profile save, and the app's own and the server's field checks.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;

import galleryapi.GalleryServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Log out and edit profile, from the signed-in member's menu. */
@RunWith(AppTestRunner.class)
public class AccountMenuTest {

    private GalleryServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = AppHost.server();
        main = AppHost.startMainController();
        // Signing in goes through the login screen while main stays in the background, which is
        // why setUp pauses and resumes it next.
        AppHost.signIn(server, "101");
        // Back from the login screen, the main screen resumes signed in.
        main.pause().resume();
    }

    /** Clicks a row of the member's menu as the app wires it. */
    private void menuRow(int position) {
        ListView menu = (ListView) main.get().mSlidingMenu.findViewById(R.id.logged_inlistView);
        // The row view is built from the adapter and passed to performItemClick, so the click goes
        // through the list's item listener without depending on rows the list has laid out.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
    }

    private EditProfileActivity openEditProfile() {
        // Row 3 of this menu opens the edit profile screen.
        menuRow(3);
        waitUntil("the edit screen", () -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // Main is paused as it would be when the edit screen covers it; the save test resumes it
        // later before using the menu again.
        main.pause();
        return AppHost.<EditProfileActivity>startNext(main.get()).get();
    }

    private static String text(EditProfileActivity edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private static void pickCountry(EditProfileActivity edit, String name) {
        // A touch-down on the country field is what opens the country picker dialog here.
        edit.findViewById(R.id.edit_country).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String[] countries = edit.getResources().getStringArray(R.array.list_of_countries);
        // The position comes from the same string array the picker lists, so the name must match
        // an entry exactly, or indexOf gives -1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(countries).indexOf(name));
    }

    /** Saves and gives the text of the one dialog this shows, an error box (a save would show its loading HUD too). */
    private static String refusedSave(EditProfileActivity edit) {
        int before = ShadowDialog.getShownDialogs().size();
        edit.findViewById(R.id.edit_submit).performClick();
        // Exactly one new dialog means only the error box appeared and no loading HUD, so no
        // request was sent.
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString();
    }

    @Test
    public void logOutDeletesTheTokenAndShowsSignedOut() {
        // The token is read before signing out, so the server can still be asked about it after
        // the local store drops it.
        String token = DataStore.getUserToken();
        menuRow(10);

        // Both sides must be cleared: the server no longer accepts the token and the app holds
        // none.
        waitUntil("the sign-out", () -> !server.isTokenValid(token) && !DataStore.hasUserToken());
        ImageView pic = (ImageView) main.get().getActionBar().getCustomView().findViewById(R.id.bar_User_ProPic);
        waitUntil("the signed-out action bar",
                () -> shadowOf(pic.getDrawable()).getCreatedFromResId() == R.drawable.nav_profile);
        main.get().getActionBar().getCustomView().findViewById(R.id.bar_User).performClick();
        // Once signed out, tapping the action bar's user area must open the login screen.
        assertEquals(PixelsLoginActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileSavesToTheServerAndTheProfileShowsIt() {
        EditProfileActivity edit = openEditProfile();
        assertEquals("Ana", text(edit, R.id.edit_first));
        // City and biography are compared with the server's own record, not fixed strings.
        assertEquals(server.memberField("101", "city"), text(edit, R.id.edit_city));
        assertEquals(server.memberField("101", "biography"), text(edit, R.id.edit_bio));
        ((EditText) edit.findViewById(R.id.edit_city)).setText("Taos");
        ((EditText) edit.findViewById(R.id.edit_bio)).setText("Paints mesas at dawn.");
        edit.findViewById(R.id.edit_submit).performClick();

        // The edit screen finishes only after a successful save.
        waitUntil("the save", edit::isFinishing);
        assertEquals("Taos", server.memberField("101", "city"));
        assertEquals("Paints mesas at dawn.", server.memberField("101", "biography"));
        main.resume();
        menuRow(2);
        // Row 2 opens the member's profile, which must show the saved biography loaded again from
        // the server.
        ViewProfileActivity profile = AppHost.<ViewProfileActivity>startNext(main.get()).get();
        TextView bio = (TextView) profile.findViewById(R.id.biography);
        waitUntil("the profile", () -> bio.getText().toString().equals("Paints mesas at dawn."));
    }

    @Test
    public void editProfileChecksFieldsBeforeSending() {
        EditProfileActivity edit = openEditProfile();
        EditText first = (EditText) edit.findViewById(R.id.edit_first);
        EditText state = (EditText) edit.findViewById(R.id.edit_state);
        first.setText("");
        assertEquals("Please enter First name", refusedSave(edit));

        first.setText("Ana");
        state.setText("Texas");
        pickCountry(edit, "United States");
        // With the country set to United States, a full state name is refused in favour of a
        // two-letter code.
        assertEquals("Please enter your STATE as a two-character abbreviation", refusedSave(edit));
        assertFalse(edit.isFinishing());

        // A save the server refuses shows its message and keeps the screen with the edits.
        EditText email = (EditText) edit.findViewById(R.id.edit_email);
        email.setText("ben@example.com");
        pickCountry(edit, "Mexico");
        edit.findViewById(R.id.edit_submit).performClick();
        // This email belongs to another account, so the server refuses the save and the app shows
        // its message in a box.
        waitUntil("the server's refusal", () -> SignInTest.boxes().contains("An account with this email already exists."));
        assertFalse(edit.isFinishing());
        assertEquals("Texas", text(edit, R.id.edit_state));

        // Elsewhere the state is free text.
        email.setText("ana@example.com");
        // The email is restored to the member's own, so the same state and country now save.
        edit.findViewById(R.id.edit_submit).performClick();
        waitUntil("the save", edit::isFinishing);
        assertEquals("Texas", server.memberField("101", "state"));
        assertEquals("Mexico", server.memberField("101", "country"));
    }
}
