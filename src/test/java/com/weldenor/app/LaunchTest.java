/*
 * Drives the app's launch path from the manifest's launcher entry: its launch intent starts
 * SplashActivity, which must show its logo, wait, then finish, and the activity it started names
 * the route taken. Each case stores a language and login type through TestSupport first, so the
 * route reflects that stored state.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's launcher, with the real application, routes after the splash wait. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The launcher is resolved through the package manager rather than naming SplashActivity, so
     * the manifest entry is checked too. assertTrue fails if runUntil reports the splash never
     * finished.
     */
    private String routeAfterSplash() {
        Context c = TestSupport.context();
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        SplashActivity splash = TestSupport.start(launch);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_logo).getVisibility());
        assertTrue(TestSupport.runUntil(splash::isFinishing));
        return TestSupport.nextStarted().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsLanguageSelection() {
        // No prepare call is made here, so the launch sees no chosen language and goes to language
        // selection.
        TestSupport.server();
        assertTrue(TestSupport.context() instanceof WeldeNorApp);
        assertEquals(LanguageSelectionActivity.class.getName(), routeAfterSplash());
    }

    @Test
    public void routesByActivationAndLoginType() {
        // A null login type routes to login, "advanced" routes to the advanced dashboard and
        // "activation" routes to the main screen. Switching the language to "ar" does not change
        // the route.
        TestSupport.prepare("en", null);
        assertEquals(LoginActivity.class.getName(), routeAfterSplash());
        TestSupport.prepare("en", "advanced");
        assertEquals(AdvancedDashboardActivity.class.getName(), routeAfterSplash());
        TestSupport.prepare("ar", "activation");
        assertEquals(MainActivity.class.getName(), routeAfterSplash());
    }
}
