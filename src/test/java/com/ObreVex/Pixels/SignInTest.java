/*
 * Drives sign-in from the action bar's user control, by email and password, by sign-up and by
 * Facebook, against the fake gallery server. setUp gives each test a new server and a main
 * activity controller; openLogin taps the signed-out user control, pauses main and starts the
 * activity main asked for. assertSignedInAs resumes main and checks that DataStore holds the
 * member id and a token the server accepts, and that the user control now opens the menu. boxes
 * collects the text of every error dialog shown so far, so a test can check which prompts appeared
 * and in what order.
 */
package com.ObreVex.Pixels;

import static com.ObreVex.Pixels.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.BaseController;
import com.ObreVex.Pixels.Controller.DataStore;

import galleryapi.GalleryServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sign in with email and password, sign up, sign in with Facebook, from the action bar's user control. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    /**
     * Made new for each test in setUp, so member data and tokens do not carry over between tests.
     */
    private GalleryServer server;
    /**
     * Kept as a controller, not an activity, so tests can pause and resume main around the login
     * screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = AppHost.server();
        main = AppHost.startMainController();
    }

    /** Taps the signed-out user control and opens the login screen the app asks for. */
    private ActivityController<PixelsLoginActivity> openLogin() {
        main.get().getActionBar().getCustomView().findViewById(R.id.bar_User).performClick();
        // Pausing main before the next activity starts follows the platform's order;
        // assertSignedInAs resumes it.
        main.pause();
        return AppHost.startNext(main.get());
    }

    /** The texts of the error boxes shown so far. */
    static List<String> boxes() {
        List<String> texts = new ArrayList<>();
        // Only dialogs with an alert_content text are error boxes; other dialogs shown are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = (TextView) d.findViewById(R.id.alert_content);
            if (content != null)
                texts.add(content.getText().toString());
        }
        return texts;
    }

    private static EditText field(PixelsLoginActivity login, int id) {
        return (EditText) login.findViewById(id);
    }

    /** Back in the app: the user control opens the menu headed by the member's name, not the login screen. */
    private void assertSignedInAs(String memberId, String name) {
        // Main was paused when the login screen opened and has to be resumed before its controls
        // are used.
        main.resume();
        assertEquals(memberId, DataStore.getUserMemberId());
        // The token is checked against the server, not just for being present.
        assertTrue(server.isTokenValid(DataStore.getUserToken()));
        main.get().getActionBar().getCustomView().findViewById(R.id.bar_User).performClick();
        // No activity started shows the tap did not open the login screen again.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        ListView menu = (ListView) main.get().mSlidingMenu.findViewById(R.id.logged_inlistView);
        // Row 0 is built straight from the adapter, with no view to reuse, so the name can be read
        // without laying out the menu.
        View row = menu.getAdapter().getView(0, null, menu);
        assertEquals(name, ((TextView) row.findViewById(R.id.text_show)).getText().toString());
    }

    @Test
    public void signInWithEmailAndPassword() {
        PixelsLoginActivity login = openLogin().get();
        // Opens the email and password form of the login screen.
        login.findViewById(R.id.pixels_button).performClick();
        // Logging in, the form is sent with the keyboard's Done on the password.
        EditText password = field(login, R.id.login_edit_psw);
        // Sent with both fields empty: only the email prompt is expected.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field(login, R.id.login_edit_email).setText("ana@example.com");
        // Sent with the email but no password: only the password prompt is expected.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        password.setText("palette1");
        // Both fields filled, so this time the form goes to the server.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The login screen finishes itself once the server accepts the sign-in.
        waitUntil("the sign-in", login::isFinishing);
        assertSignedInAs("101", "Ana Reyes");
        // The token is kept, the password is not.
        assertFalse(BaseController.preferences().getAll().containsValue("palette1"));
        // The empty fields only prompted: had they been sent, the server's refusal would show too.
        assertEquals(Arrays.asList("Please input email.", "Please input password."), boxes());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        PixelsLoginActivity login = openLogin().get();
        login.findViewById(R.id.pixels_button).performClick();
        field(login, R.id.login_edit_email).setText("ana@example.com");
        field(login, R.id.login_edit_psw).setText("palette2");
        // The Done key on the password sends the form, as in the test above.
        field(login, R.id.login_edit_psw).onEditorAction(EditorInfo.IME_ACTION_DONE);

        // The refusal comes back asynchronously, so the test waits for any box before checking its
        // text.
        waitUntil("the server's refusal", () -> !boxes().isEmpty());
        assertEquals(Arrays.asList("Incorrect email or password."), boxes());
        // A refused sign-in stores no token, and the login screen stays open for another try.
        assertFalse(DataStore.hasUserToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void signUpCreatesTheMemberAndSignsIn() {
        PixelsLoginActivity login = openLogin().get();
        // The switch has to be tapped before the form opens, so that the form opens for sign-up.
        login.findViewById(R.id.login_state_switch).performClick();
        login.findViewById(R.id.pixels_button).performClick();
        field(login, R.id.login_edit_first_name).setText("Fay");
        field(login, R.id.login_edit_last_name).setText("Ito");
        field(login, R.id.login_edit_state).setText("ON");
        field(login, R.id.login_edit_email).setText("fay@example.com");
        field(login, R.id.login_edit_psw).setText("canvas6");
        View submit = login.findViewById(R.id.login_submit);
        // The city is still empty, so the only result is the required-fields box.
        submit.performClick();
        assertEquals(Arrays.asList("Please enter information into all of the required fields."), boxes());

        field(login, R.id.login_edit_city).setText("Toronto");
        EditText country = field(login, R.id.login_edit_country);
        // The country field starts filled in, so leaving it alone never makes the form incomplete.
        assertEquals("United States", country.getText().toString());
        List<String> countries = Arrays.asList(login.getResources().getStringArray(R.array.list_of_countries));
        // The state field's Next key opens the country list too.
        field(login, R.id.login_edit_state).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // The row is found by its index in the app's own country array, so the tap picks the same
        // entry the dialog shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(countries.indexOf("Mexico"));
        assertEquals("Mexico", country.getText().toString());
        // A touch-down on the country field opens the list again; picking Canada replaces the
        // Mexico picked before.
        country.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(countries.indexOf("Canada"));
        submit.performClick();

        waitUntil("the sign-up", login::isFinishing);
        // Had the form without a city been sent, this email would already be taken.
        String id = server.memberIdByEmail("fay@example.com");
        assertNotNull(id);
        assertSignedInAs(id, "Fay Ito");
        assertFalse(BaseController.preferences().getAll().containsValue("canvas6"));
        // The city and country reach the server as typed and picked.
        assertEquals("Toronto", server.memberField(id, "city"));
        assertEquals("Canada", server.memberField(id, "country"));
    }

    @Test
    public void signInWithFacebook() {
        PixelsLoginActivity login = openLogin().get();
        // The Facebook control signs in as the same member as the email test.
        login.findViewById(R.id.facebook_button).performClick();

        waitUntil("the Facebook sign-in", login::isFinishing);
        assertSignedInAs("101", "Ana Reyes");
    }

    @Test
    public void notNowClosesTheLoginScreenAfterOneLeftFromItsForm() {
        ActivityController<PixelsLoginActivity> first = openLogin();
        first.get().findViewById(R.id.pixels_button).performClick();
        // The first login screen is left with its form open and destroyed before a second one is
        // opened.
        first.pause().stop().destroy();
        main.resume();
        PixelsLoginActivity login = openLogin().get();
        // Not now on the new login screen still finishes it.
        login.findViewById(R.id.login_cancel).performClick();
        assertTrue(login.isFinishing());
    }
}
