/*
 * Exercises both tabs of LoginActivity. The activation tab rejects empty or blank codes locally
 * and sends other codes to the licence server, which refuses them. Its remaining error messages
 * are driven directly through the runnables the worker threads post, in Arabic. The advanced tab
 * validates fields and URL scheme, then maps each server outcome (bad credentials, refused
 * connection, 404, other HTTP codes, an unusable response) to its own toast. On success it stores
 * the login and opens the dashboard. tapShows links the steps by waiting for each toast and
 * checking that the button works again.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** Activation (a licence check the stand-in always refuses) and advanced login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Prepares the chosen language with no login type, as on a first login, so the activity stays
     * on its form.
     */
    private LoginActivity open(String language) {
        TestSupport.prepare(language, null);
        return TestSupport.start(new Intent(TestSupport.context(), LoginActivity.class));
    }

    private static SharedPreferences loginPrefs() {
        return TestSupport.context().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the button and waits for that toast; the button is usable again afterwards. */
    private static void tapShows(View button, String expected) {
        // Resetting first stops the previous toast from satisfying the wait when two taps in a row
        // expect the same text, as with the empty and blank codes.
        ShadowToast.reset();
        button.performClick();
        // Passing the expected text as the message makes a timeout name the toast that never came.
        // The enabled check shows the button is re-enabled after each rejection or finished
        // request.
        assertTrue(expected, TestSupport.runUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(button.isEnabled());
    }

    /** A loopback port that nothing listens on. */
    private static String deadServer() throws IOException {
        // Port 0 asks the system for any free loopback port. The socket closes when the try block
        // ends, leaving that port with no listener, so a later connection to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    @Test
    public void activationCodeIsRefusedByTheLicenceServer() {
        LoginActivity a = open("en");
        View activate = a.findViewById(R.id.activate_button);
        tapShows(activate, "Please enter the activation code");
        // Two spaces count as empty, so the code must be trimmed before the check.
        type(a, R.id.activation_code, "  ");
        tapShows(activate, "Please enter the activation code");
        type(a, R.id.activation_code, "ABCD-1234");
        tapShows(activate, "Invalid activation code");
        // A code holding '#' reaches the server and gets the same refusal as a plain code.
        type(a, R.id.activation_code, "#2024");
        tapShows(activate, "Invalid activation code");
        // A refused code leaves is_activated false, keeps the screen open and starts nothing.
        assertFalse(loginPrefs().getBoolean("is_activated", false));
        assertFalse(a.isFinishing());
        assertNull(TestSupport.nextStarted());
    }

    /**
     * The stand-in answers activate.php with 200 and cannot time out, so these messages are shown
     * through the dispatchers the worker threads post them with (as checkActivationCode does).
     */
    @Test
    public void unreachableBranchesShowTheirOwnMessagesInArabic() {
        LoginActivity a = open("ar");
        tapShows(a.findViewById(R.id.activate_button), "الرجاء إدخال كود التفعيل");
        // The 503 passed in appears at the end of the server-error message.
        new LoginResponseCodeRunnable(a, 503, 1).run();
        assertEquals("خطأ في خادم التفعيل، رمز الخطأ: 503", ShadowToast.getTextOfLatestToast());
        // A ConnectException yields the connection-failure text, not a generic error.
        new ActivityTaskRunnable(2, a, new ConnectException("refused")).run();
        assertEquals("فشل الاتصال بخادم التفعيل، تحقق من اتصالك بالإنترنت", ShadowToast.getTextOfLatestToast());
        new LoginRunnable(a, 0).run();
        assertEquals("انتهت مهلة الاتصال بالخادم، حاول مرة أخرى", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advancedLoginChecksTheServerAndOpensTheDashboard() throws IOException {
        LoginActivity a = open("en");
        // Both forms live in one activity; the tab only swaps which layout is visible.
        a.findViewById(R.id.tab_advanced).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.advanced_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activation_layout).getVisibility());
        View login = a.findViewById(R.id.advanced_login_button);
        String server = TestSupport.server();
        tapShows(login, "Please fill in all fields");
        type(a, R.id.server_url, "example.com");
        type(a, R.id.username, "demo");
        type(a, R.id.password, "wrong");
        // "example.com" has no scheme, so it is rejected before any request is made.
        tapShows(login, "Invalid server URL. It must start with http:// or https://");
        type(a, R.id.server_url, server + "/");
        // The base URL with a trailing slash reaches the server, and the wrong password gets the
        // credentials message.
        tapShows(login, "Invalid username or password");
        type(a, R.id.server_url, deadServer());
        // deadServer's refused connection gives the unreachable-server message.
        tapShows(login, "Could not reach the server. Check the URL and your internet connection");
        type(a, R.id.server_url, server + "/nothere");
        // Each path gives a different outcome. A 404 has its own text, another code such as 401 is
        // shown by number, and /img's response falls to the generic error.
        tapShows(login, "Server URL not found (404)");
        type(a, R.id.server_url, server + "/api");
        tapShows(login, "Connection failed, code: 401");
        type(a, R.id.server_url, server + "/img");
        tapShows(login, "An error occurred while connecting to the server");
        assertFalse(loginPrefs().getBoolean("is_activated", false));

        // A doubled trailing slash is stripped: the server_url stored below equals the bare base.
        type(a, R.id.server_url, server + "//");
        type(a, R.id.password, "demo123");
        login.performClick();
        // Success shows a toast, opens the dashboard and finishes the login screen. It also stores
        // type "advanced" with the URL and both credentials.
        assertTrue(TestSupport.runUntil(a::isFinishing));
        assertEquals("Logged in successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(AdvancedDashboardActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertTrue(loginPrefs().getBoolean("is_activated", false));
        assertEquals("advanced", loginPrefs().getString("login_type", null));
        assertEquals(server, loginPrefs().getString("server_url", null));
        assertEquals("demo", loginPrefs().getString("username", null));
        assertEquals("demo123", loginPrefs().getString("password", null));
    }
}
