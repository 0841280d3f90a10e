/*
 * Shows an about screen whose content comes from a settings endpoint: onCreate binds the views and
 * starts loadSettings, which runs fetchSettings on a single background thread. fetchSettings
 * downloads and parses the JSON, then switches to the UI thread to fill the texts, show or hide
 * each contact, social and legal view, and attach tap handlers. Those handlers use openUrl,
 * openEmail or openPhone to hand off to another app. If the request or parsing fails, or the
 * server reports no success, showLoadError hides the spinner and shows a toast.
 */
package com.weldenor.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    private TextView appNameText;

    private TextView appVersionText;

    private TextView aboutTitleText;

    private TextView aboutText;

    private TextView contactTitleText;

    private TextView emailText;

    private TextView phoneText;

    private TextView websiteText;

    private TextView socialTitleText;

    private View facebookButton;

    private View twitterButton;

    private View instagramButton;

    private View youtubeButton;

    private View privacyButton;

    private View termsButton;

    private ProgressBar progressBar;

    /**
     * One worker thread keeps the network call off the UI thread and runs tasks one at a time;
     * onDestroy shuts it down.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * An empty string means the link is absent, and its button is hidden; these fields are
     * overwritten on the UI thread after a successful fetch.
     */
    private String facebookUrl = "";

    private String twitterUrl = "";

    private String instagramUrl = "";

    private String youtubeUrl = "";

    private String privacyUrl = "";

    private String termsUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and setContentView, so the inflated
        // layout picks them up; the system bar colours are set after super.onCreate.
        LocaleHelper.applyLanguage(this);

        ThemeHelper.applyTheme(ThemeHelper.getTheme(this));
        super.onCreate(savedInstanceState);
        SystemBarHelper.setSystemBarColors(this);

        setContentView(R.layout.activity_about);

        ImageButton backButton = findViewById(R.id.back_button);
        appNameText = findViewById(R.id.app_name);
        appVersionText = findViewById(R.id.app_version);
        aboutTitleText = findViewById(R.id.about_title);
        aboutText = findViewById(R.id.about_text);
        contactTitleText = findViewById(R.id.contact_title);
        emailText = findViewById(R.id.email_text);
        phoneText = findViewById(R.id.phone_text);
        websiteText = findViewById(R.id.website_text);
        socialTitleText = findViewById(R.id.social_title);
        facebookButton = findViewById(R.id.facebook_button);
        twitterButton = findViewById(R.id.twitter_button);
        instagramButton = findViewById(R.id.instagram_button);
        youtubeButton = findViewById(R.id.youtube_button);
        privacyButton = findViewById(R.id.privacy_button);
        termsButton = findViewById(R.id.terms_button);
        progressBar = findViewById(R.id.progress_bar);

        backButton.setOnClickListener(v -> finish());

        loadSettings();
    }

    private void loadSettings() {
        // The spinner stays visible until the success block or showLoadError hides it.
        progressBar.setVisibility(View.VISIBLE);

        executorService.execute(this::fetchSettings);
    }

    private void fetchSettings() {
        HttpURLConnection connection = null;
        try {
            String urlString = ApiConfig.getBaseUrl() + "/api/settings.php";
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each time out after 10000 ms (10 seconds); a timeout throws and
            // ends in showLoadError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The same API key is sent in two headers, a custom one and a Bearer authorization.
            connection.setRequestProperty("X-API-Key", ApiConfig.getApiKey());
            connection.setRequestProperty("Authorization", "Bearer " + ApiConfig.getApiKey());

            // For an HTTP error status, getInputStream throws an IOException, so error responses
            // never reach parsing and go to the catch block.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line breaks, so the body is joined without separators, which JSON
            // parsing tolerates as whitespace.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            // getBoolean and getJSONObject throw if a key is missing or has the wrong type, so a
            // response lacking any of the five sections changes no views and goes to
            // showLoadError.
            JSONObject jsonResponse = new JSONObject(response.toString());
            if (jsonResponse.getBoolean("success")) {
                JSONObject appInfo = jsonResponse.getJSONObject("app_info");
                JSONObject contact = jsonResponse.getJSONObject("contact");
                JSONObject aboutInfo = jsonResponse.getJSONObject("about");
                JSONObject social = jsonResponse.getJSONObject("social");
                JSONObject legal = jsonResponse.getJSONObject("legal");

                // The language is read once on the worker thread and captured as a final value for
                // the UI lambda; "ar" selects the _ar variants of the name and about text.
                final boolean isArabic = LocaleHelper.getLanguage(AboutActivity.this).equals("ar");

                // All view changes happen inside this block, because views may only be touched on
                // the UI thread.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);

                    if (isArabic) {
                        aboutTitleText.setText("📺 معلومات التطبيق");
                        contactTitleText.setText("📞 التواصل");
                        socialTitleText.setText("🌐 وسائل التواصل الاجتماعي");
                    } else {
                        aboutTitleText.setText("📺 About App");
                        contactTitleText.setText("📞 Contact");
                        socialTitleText.setText("🌐 Social Media");
                    }

                    // optString falls back to defaults, so a missing name shows a built-in default
                    // name and a missing version shows "1.0.0".
                    String appName = appInfo.optString(isArabic ? "name_ar" : "name", "Stream Player");
                    appNameText.setText(appName);
                    appVersionText.setText(appInfo.optString("version", "1.0.0"));

                    String aboutTextContent = aboutInfo.optString(isArabic ? "text_ar" : "text", "");
                    // An empty about text leaves whatever text the layout already holds.
                    if (!aboutTextContent.isEmpty()) {
                        aboutText.setText(aboutTextContent);
                    }

                    String email = contact.optString("email", "");
                    String phone = contact.optString("phone", "");
                    String website = contact.optString("website", "");

                    // Each contact row is shown with a tap handler only when its value is
                    // non-empty; otherwise it is hidden.
                    if (!email.isEmpty()) {
                        emailText.setText(email);
                        emailText.setOnClickListener(v -> openEmail(email));
                    } else {
                        emailText.setVisibility(View.GONE);
                    }

                    if (!phone.isEmpty()) {
                        phoneText.setText(phone);
                        phoneText.setOnClickListener(v -> openPhone(phone));
                    } else {
                        phoneText.setVisibility(View.GONE);
                    }

                    if (!website.isEmpty()) {
                        websiteText.setText(website);
                        websiteText.setOnClickListener(v -> openUrl(website));
                    } else {
                        websiteText.setVisibility(View.GONE);
                    }

                    facebookUrl = social.optString("facebook", "");
                    twitterUrl = social.optString("twitter", "");
                    instagramUrl = social.optString("instagram", "");
                    youtubeUrl = social.optString("youtube", "");

                    setupSocialButton(facebookButton, facebookUrl);
                    setupSocialButton(twitterButton, twitterUrl);
                    setupSocialButton(instagramButton, instagramUrl);
                    setupSocialButton(youtubeButton, youtubeUrl);

                    // The listeners below read the privacyUrl and termsUrl fields when tapped, not
                    // the values captured here.
                    privacyUrl = legal.optString("privacy_policy_url", "");
                    termsUrl = legal.optString("terms_url", "");

                    if (!privacyUrl.isEmpty()) {
                        privacyButton.setVisibility(View.VISIBLE);
                        privacyButton.setOnClickListener(v -> openUrl(privacyUrl));
                    } else {
                        privacyButton.setVisibility(View.GONE);
                    }

                    if (!termsUrl.isEmpty()) {
                        termsButton.setVisibility(View.VISIBLE);
                        termsButton.setOnClickListener(v -> openUrl(termsUrl));
                    } else {
                        termsButton.setVisibility(View.GONE);
                    }
                });
            } else {
                // A false "success" flag takes the same error path as an exception.
                runOnUiThread(this::showLoadError);
            }

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(this::showLoadError);
        } finally {
            // Disconnect runs on every path, including failures before the body was read.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Only the spinner is hidden; the views keep their layout defaults.
     */
    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.error_loading_data), Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the same rule as the privacy and terms buttons: a null or empty URL hides the
     * button, and anything else shows it and opens the link when tapped.
     */
    private void setupSocialButton(View button, String url) {
        if (url != null && !url.isEmpty()) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> openUrl(url));
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void openUrl(String url) {
        try {
            // Uri.parse does not validate the string; if no app can handle the intent,
            // startActivity throws and the toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open link", Toast.LENGTH_SHORT).show();
        }
    }

    private void openEmail(String email) {
        try {
            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; if none is
            // installed, the exception leads to the toast.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    private void openPhone(String phone) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to open dialer", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but lets a running fetch finish.
        executorService.shutdown();
    }
}
