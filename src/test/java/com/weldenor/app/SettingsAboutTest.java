/*
 * Robolectric tests of SettingsActivity and AboutActivity. Settings shows the current language,
 * theme and cache size, and changes each through a dialog or the language picker. About fills its
 * texts and links from the about data served by the stub server. The failure cases change JVM-wide
 * state, namely the default ProxySelector and the about.json file the stub serves, and each is
 * restored in a finally block so later tests see the normal setup.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/** The settings and about screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The cast assumes the latest dialog is an android.app.AlertDialog; any other dialog class
     * throws ClassCastException here.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsLanguageThemeAndCache() throws IOException {
        TestSupport.prepare("en", "activation");
        // 1536 bytes in the cache directory are shown as 1.50 KB, since 1536 / 1024 = 1.5, written
        // with two decimals.
        File cached = new File(TestSupport.context().getCacheDir(), "ad_cache.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        // The controller is kept instead of using TestSupport.start, so the checks after the theme
        // change go through controller.get(), which returns the activity the controller currently
        // holds.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals("English", text(settings, R.id.current_language));
        assertEquals("Light", text(settings, R.id.current_theme));
        assertEquals("1.50 KB", text(settings, R.id.cache_size));

        // Clear cache: "No" keeps the files, "Yes" deletes them and shows the new size.
        settings.findViewById(R.id.btn_clear_cache).performClick();
        assertEquals("Are you sure you want to clear the cache?", shadowOf(latestDialog()).getMessage().toString());
        // "No" only closes the dialog; the file stays on disk.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(cached.exists());
        settings.findViewById(R.id.btn_clear_cache).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 50 ms lets the deletion, the size update and the toast run before they are checked.
        TestSupport.run(50);
        assertFalse(cached.exists());
        assertEquals("0 B", text(settings, R.id.cache_size));
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        // Theme dialog: choosing "Dark" stores it, applies night mode and redraws the screen.
        settings.findViewById(R.id.btn_change_theme).performClick();
        assertEquals("Select theme", shadowOf(latestDialog()).getTitle().toString());
        // Item 1 of the theme list is Dark; choosing it stores "dark" and sets night mode to
        // MODE_NIGHT_YES.
        shadowOf(latestDialog()).clickOnItem(1);
        TestSupport.run(100);
        assertEquals("dark", ThemeHelper.getTheme(settings));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", text(controller.get(), R.id.current_theme));

        // Language: the picker opens and this screen closes; picking Arabic restarts in Arabic.
        controller.get().findViewById(R.id.btn_change_language).performClick();
        // The settings screen finishes as soon as the language picker is started.
        assertTrue(controller.get().isFinishing());
        Intent picker = TestSupport.nextStarted();
        assertEquals(LanguageSelectionActivity.class.getName(), picker.getComponent().getClassName());
        LanguageSelectionActivity selection = TestSupport.start(picker);
        // Choosing Arabic restarts the app at MainActivity.
        selection.findViewById(R.id.btn_arabic).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        SettingsActivity again = TestSupport.start(new Intent(TestSupport.context(), SettingsActivity.class));
        assertEquals("العربية", text(again, R.id.current_language));
        // A fresh settings screen shows both the language and the stored dark theme in Arabic.
        assertEquals("داكن", text(again, R.id.current_theme));
        // The night mode is a process-wide AppCompatDelegate default, so it is set back here;
        // otherwise later tests would start in dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void aboutFillsInfoAndOpensContacts() {
        // base is the server URL that the about links are built on.
        String base = TestSupport.server();
        TestSupport.prepare("en", "activation");
        AboutActivity about = TestSupport.start(new Intent(TestSupport.context(), AboutActivity.class));
        // The hidden progress bar marks the end of loading.
        assertTrue(TestSupport.runUntil(() -> about.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        List<String> shown = TestSupport.texts(about.findViewById(android.R.id.content));
        // The visible texts of the whole content view are compared as a set, so their order on
        // screen does not matter.
        assertTrue(shown.toString(), shown.containsAll(List.of("WeldeNor", "1.0", "📺 About App",
                "Live channels, matches, movies and series.", "support@weldenor.example", "+10000000000")));

        about.findViewById(R.id.email_text).performClick();
        Intent email = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@weldenor.example", email.getDataString());
        about.findViewById(R.id.phone_text).performClick();
        Intent dial = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+10000000000", dial.getDataString());
        // links and pages are parallel arrays: the button at index i must open
        // server/page/pages[i].html through ACTION_VIEW.
        int[] links = {R.id.website_text, R.id.facebook_button, R.id.youtube_button, R.id.privacy_button, R.id.terms_button};
        String[] pages = {"home", "facebook", "youtube", "privacy", "terms"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent view = TestSupport.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(base + "/page/" + pages[i] + ".html", view.getDataString());
        }
        // The backend gives no Instagram link, so that button is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.instagram_button).getVisibility());
    }

    @Test
    public void aboutInArabicAndOnFailure() throws IOException {
        TestSupport.prepare("ar", "activation");
        AboutActivity about = TestSupport.start(new Intent(TestSupport.context(), AboutActivity.class));
        assertTrue(TestSupport.runUntil(() -> about.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
        assertEquals("قنوات مباشرة ومباريات وأفلام ومسلسلات.", text(about, R.id.about_text));
        assertEquals("📞 التواصل", text(about, R.id.contact_title));

        // The network is unreachable (every connection goes through a dead proxy): a toast says so.
        ProxySelector original = ProxySelector.getDefault();
        // The default ProxySelector is shared by the whole JVM. Every address, the stub's own
        // included, goes to port 1 on localhost, where the connection is refused; connectFailed
        // ignores the failures.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            AboutActivity failed = TestSupport.start(new Intent(TestSupport.context(), AboutActivity.class));
            assertTrue(TestSupport.runUntil(() -> failed.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
            assertEquals("خطأ في تحميل البيانات", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring the selector lets other tests reach the stub server again.
            ProxySelector.setDefault(original);
        }

        // The backend answers, but with success false: the same toast, and the bar goes.
        Path data = Paths.get(System.getProperty("weldenor.stub.data", "stubs/data"), "about.json");
        byte[] saved = Files.readAllBytes(data);
        try {
            Files.write(data, "{\"success\": false}".getBytes(StandardCharsets.UTF_8));
            // Clearing toasts stops the identical toast from the proxy case from satisfying this
            // check.
            ShadowToast.reset();
            AboutActivity refused = TestSupport.start(new Intent(TestSupport.context(), AboutActivity.class));
            assertTrue(TestSupport.runUntil(() -> refused.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
            assertEquals("خطأ في تحميل البيانات", ShadowToast.getTextOfLatestToast());
        } finally {
            // The saved bytes are written back even when an assertion fails, so later tests get
            // the normal about data.
            Files.write(data, saved);
        }
    }
}
