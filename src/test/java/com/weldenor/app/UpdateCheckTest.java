/*
 * Checks the update prompt that MainActivity shows at start. mainScreenDialog launches the screen
 * and either waits for an AlertDialog, or runs for 1.5 s and asserts that no dialog appeared.
 * message and pressBack then read and dismiss that dialog. The second test rewrites the settings
 * file in place so the backend answers with a forced update or an equal version, and it restores
 * the original text in a finally block. ShadowDialog.reset between steps stops the latest-dialog
 * lookup from returning the previous step's dialog.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The update check at the main screen's start, with the backend's settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * The directory comes from a system property, with a relative fallback. The tests overwrite
     * this file, so it must be writable from the working directory.
     */
    private static final Path SETTINGS = Paths.get(System.getProperty("weldenor.stub.data", "stubs/data"), "app_settings.json");

    /** Starts the main screen and waits for the update dialog (or for the check's answer). */
    private static AlertDialog mainScreenDialog(boolean expected) {
        TestSupport.start(new Intent(TestSupport.context(), MainActivity.class));
        // When no dialog is expected there is nothing to wait for, so a fixed 1500 ms run gives
        // the check time to answer before asserting that nothing was shown.
        if (!expected) {
            TestSupport.run(1500);
            assertNull(ShadowDialog.getLatestDialog());
            return null;
        }
        // runUntil polls until the latest dialog is an AlertDialog; if it returns false, the check
        // never produced one.
        assertTrue(TestSupport.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        // The dialog's text sits in the framework's android.R.id.message view, not in a view with
        // an app id.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void pressBack(AlertDialog d) {
        // Back is sent as a down then an up event, the way a real key press arrives. The 50 ms run
        // lets a dismissal settle before callers check isShowing.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.run(50);
    }

    @Test
    public void newerVersionOffersUpdate() {
        String base = TestSupport.server();
        TestSupport.prepare("en", "activation");
        AlertDialog d = mainScreenDialog(true);
        assertTrue(d.isShowing());
        assertEquals("A new version is available.", message(d));
        assertEquals("Later", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button starts a VIEW intent for the APK link, which is built from the
        // server's base URL.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent open = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(base + "/download/weldenor.apk", open.getDataString());
        // On an optional update, clicking Update also closes the dialog.
        assertFalse(d.isShowing());

        // In Arabic, with the Arabic message; an optional update is dismissed with Back.
        ShadowDialog.reset();
        TestSupport.prepare("ar", "activation");
        AlertDialog ar = mainScreenDialog(true);
        assertEquals("يتوفر إصدار جديد.", message(ar));
        assertEquals("تحديث", ar.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        pressBack(ar);
        assertFalse(ar.isShowing());
    }

    @Test
    public void forcedUpdateStaysAndSameVersionShowsNothing() throws Exception {
        TestSupport.prepare("en", "activation");
        // The original text is kept so that each edit below starts from it and the finally block
        // can put it back.
        String original = new String(Files.readAllBytes(SETTINGS), StandardCharsets.UTF_8);
        try {
            // The backend switches the update to forced: Back and Update leave the dialog up.
            Files.write(SETTINGS, original.replace("\"force_update\": \"0\"", "\"force_update\": \"1\"")
                    .getBytes(StandardCharsets.UTF_8));
            AlertDialog d = mainScreenDialog(true);
            // A forced update hides the Later button and makes the dialog non-cancelable, so
            // neither Back nor Update dismisses it.
            assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            assertFalse(shadowOf(d).isCancelable());
            pressBack(d);
            assertTrue(d.isShowing());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted().getAction());
            assertTrue(d.isShowing());

            // The backend's latest version is the installed one: no dialog.
            ShadowDialog.reset();
            // This edit starts from the original text, so force_update is back to "0" and only the
            // version changes; with version 1 the check finds nothing newer.
            Files.write(SETTINGS, original.replace("\"latest_version_code\": \"2\"", "\"latest_version_code\": \"1\"")
                    .getBytes(StandardCharsets.UTF_8));
            mainScreenDialog(false);
        } finally {
            // The file is restored even when an assertion fails, so later tests see the unchanged
            // settings.
            Files.write(SETTINGS, original.getBytes(StandardCharsets.UTF_8));
        }
    }
}
