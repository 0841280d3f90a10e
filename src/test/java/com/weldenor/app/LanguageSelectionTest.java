/*
 * Taps the picker's language cards and checks what follows: the language stored in AppSettings,
 * the locale the picker now uses, and which screen starts next, which depends on the login type.
 * choose starts a new picker each time and keeps it in picker for the locale checks made
 * afterwards. It also requires the picker to finish and to start its next screen on a cleared new
 * task.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A language card stores the language, applies it and routes to login or home. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionTest {

    /**
     * Set by choose, so tests can read the resources of the finished picker after the tap.
     */
    private LanguageSelectionActivity picker;

    /** Taps a card and answers the started screen, which replaces the picker's task. */
    private Intent choose(int card) {
        picker = TestSupport.start(new Intent(TestSupport.context(), LanguageSelectionActivity.class));
        picker.findViewById(card).performClick();
        assertTrue(picker.isFinishing());
        Intent next = TestSupport.nextStarted();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        return next;
    }

    /**
     * AppSettings holds the chosen language and the language_selected flag that the tests read
     * back.
     */
    private static SharedPreferences settings() {
        return TestSupport.context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    @Test
    public void arabicCardOpensLoginInArabic() {
        // This test only starts the server and makes no prepare call, unlike the other test; the
        // Arabic tap then leads to LoginActivity.
        TestSupport.server();
        Intent next = choose(R.id.btn_arabic);
        assertEquals("ar", settings().getString("language", null));
        assertTrue(settings().getBoolean("language_selected", false));
        assertEquals("ar", picker.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen started from that intent shows its Arabic title and lays out right to
        // left.
        LoginActivity login = TestSupport.start(next);
        assertEquals("تسجيل الدخول", ((TextView) login.findViewById(R.id.login_title)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, login.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void englishCardSendsActivatedUsersToTheirHome() {
        // The test starts from ar so that the switch to en can be seen; an advanced login goes to
        // the advanced dashboard, and an activation login goes to MainActivity.
        TestSupport.prepare("ar", "advanced");
        assertEquals(AdvancedDashboardActivity.class.getName(), choose(R.id.btn_english).getComponent().getClassName());
        assertEquals("en", settings().getString("language", null));
        assertEquals("en", picker.getResources().getConfiguration().getLocales().get(0).getLanguage());
        TestSupport.prepare("ar", "activation");
        assertEquals(MainActivity.class.getName(), choose(R.id.btn_english).getComponent().getClassName());
        assertEquals("en", LocaleHelper.getLanguage(TestSupport.context()));
    }
}
