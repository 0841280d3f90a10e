/*
 * Drives the advanced dashboard and the main screen's drawer under Robolectric. The tests check
 * where each dashboard card leads, that users without an advanced login are sent back to the main
 * screen, and that logging out first raises a confirmation dialog. Each test calls
 * TestSupport.prepare with a language and a login type, then opens an activity through open.
 * answerLogout checks and answers the latest dialog, and assertLoggedOut checks the state a
 * positive answer leaves behind. Started intents are read in order through nextStarted, so each
 * read takes the intent that the preceding click launched.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The advanced dashboard, and logout from the dashboard and from the main drawer. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedDashboardTest {

    /**
     * Starts the activity through TestSupport.start with an explicit intent and returns the typed
     * instance, so the test can click its views.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return TestSupport.start(new Intent(TestSupport.context(), type));
    }

    /**
     * The LoginPrefs file holds the login state: assertLoggedOut requires it to be empty, and the
     * not-advanced test clears it to leave no login type at all.
     */
    private static SharedPreferences loginPrefs() {
        return TestSupport.context().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Class name of the next started intent, used to match each card click with the screen it
     * launched; if nothing was started, getComponent is called on null and the test fails.
     */
    private static String nextScreen() {
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    /** The dialog just shown must ask to log out; answers it with the given button. */
    private static void answerLogout(int button) {
        // getLatestDialog returns the most recently shown dialog, so this helper must run right
        // after the click that should raise the prompt.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Are you sure you want to logout?",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The screen may build either the AndroidX or the framework AlertDialog; both take the
        // DialogInterface button constants in getButton, so the cast follows the actual class.
        Button b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(button)
                : ((android.app.AlertDialog) d).getButton(button);
        b.performClick();
        // Idling the main looper runs the work the click posted, including the dismissal, before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    /** After "Yes": LoginPrefs emptied, the login screen on a new task, this screen finished. */
    private static void assertLoggedOut(Activity a) {
        assertTrue(a.isFinishing());
        assertTrue(loginPrefs().getAll().isEmpty());
        // NEW_TASK together with CLEAR_TASK starts login on a fresh task with the old back stack
        // removed, so Back cannot return to a logged-in screen.
        Intent next = TestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void cardsOpenTheirScreens() {
        // The "advanced" login type lets the dashboard stay open; each card starts its screen
        // without finishing the dashboard.
        TestSupport.prepare("en", "advanced");
        AdvancedDashboardActivity a = open(AdvancedDashboardActivity.class);
        a.findViewById(R.id.channels_card).performClick();
        assertEquals(LiveChannelsActivity.class.getName(), nextScreen());
        a.findViewById(R.id.movies_card).performClick();
        assertEquals(MoviesActivity.class.getName(), nextScreen());
        a.findViewById(R.id.series_card).performClick();
        assertEquals(SeriesActivity.class.getName(), nextScreen());
        assertFalse(a.isFinishing());
    }

    @Test
    public void usersNotAdvancedAreSentToMain() {
        TestSupport.prepare("en", "activation");
        AdvancedDashboardActivity a = open(AdvancedDashboardActivity.class);
        // With an "activation" login the dashboard finishes during creation and never inflates its
        // cards, which is why channels_card is null.
        assertTrue(a.isFinishing());
        assertNull(a.findViewById(R.id.channels_card));
        assertEquals(MainActivity.class.getName(), nextScreen());
        // Clearing LoginPrefs removes the login type altogether; that case is redirected to
        // MainActivity as well.
        loginPrefs().edit().clear().commit();
        assertTrue(open(AdvancedDashboardActivity.class).isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void dashboardLogoutButtonAndBackAskFirst() {
        TestSupport.prepare("en", "advanced");
        AdvancedDashboardActivity a = open(AdvancedDashboardActivity.class);
        a.findViewById(R.id.logout_button).performClick();
        answerLogout(DialogInterface.BUTTON_NEGATIVE);
        // Answering No leaves the screen open and the stored login type unchanged.
        assertFalse(a.isFinishing());
        assertEquals("advanced", LoginActivity.getLoginType(a));
        // A full Back press, down then up, raises the same prompt instead of finishing, so the
        // next answerLogout sees a new dialog.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        answerLogout(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(a);
    }

    @Test
    public void drawerLogoutAsksFirst() {
        TestSupport.prepare("en", "activation");
        MainActivity m = open(MainActivity.class);
        TestSupport.run(500);
        NavigationView drawer = m.findViewById(R.id.nav_view);
        // performIdentifierAction triggers the nav_logout item as a drawer tap would, without
        // opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        answerLogout(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(m.isFinishing());
        // is_activated still being set shows that a No answer keeps the login.
        assertTrue(loginPrefs().getBoolean("is_activated", false));
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        answerLogout(DialogInterface.BUTTON_POSITIVE);
        assertLoggedOut(m);
    }
}
