/*
 * checkForUpdate enqueues the settings request and returns at once. A valid response hands its
 * key/value map to handleSettings, which compares version codes and passes the localized text, URL
 * and force flag to showUpdateDialog. That method stores the dialog in a field and gives the
 * positive button a listener carrying the URL and force flag. onUpdateButtonClick forwards those
 * values to openUpdateUrl, which opens the URL and, for a non-forced update, dismisses the stored
 * dialog.
 */
package com.weldenor.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.RetrofitClient;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the backend settings (get_data.php?type=settings) for the latest version code and offers
 * the update when it is newer than the installed versionCode. Failures are only logged.
 */
public class UpdateChecker {

    private static final String TAG = "UpdateChecker";

    /**
     * Used to read the installed version code and language, to build and show the dialog, and to
     * start the browser intent.
     */
    private final Activity activity;
    /**
     * Holds the last dialog shown. It stays null until showUpdateDialog runs, and openUpdateUrl
     * only dismisses it when it is set.
     */
    private AlertDialog dialog;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    // Static entry points used by the listener classes

    public static void onUpdateButtonClick(UpdateChecker checker, String url, boolean forceUpdate, View view) {
        checker.openUpdateUrl(url, forceUpdate);
    }

    /**
     * Set only on a forced update dialog: Back is consumed, so the dialog cannot be closed.
     */
    public static boolean onForceUpdateKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes Back. Every other key returns false and is handled as usual.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void checkForUpdate() {
        // The try only covers building and enqueuing the call. Errors inside the callbacks are
        // handled there.
        try {
            RetrofitClient.getApiService().getSettings("settings").enqueue(new Callback<ApiResponse<Map<String, String>>>() {
                @Override
                public void onResponse(Call<ApiResponse<Map<String, String>>> call, Response<ApiResponse<Map<String, String>>> response) {
                    // All four checks must pass: an HTTP 2xx status, a body, its success flag and
                    // non-null data. Otherwise only the status code is logged.
                    if (response.isSuccessful() && response.body() != null && response.body().isSuccess()
                            && response.body().getData() != null) {
                        handleSettings(response.body().getData());
                    } else {
                        Log.e(TAG, "Settings request failed: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<Map<String, String>>> call, Throwable t) {
                    Log.e(TAG, "Settings request failed: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Update check failed: " + e.getMessage(), e);
        }
    }

    private void handleSettings(Map<String, String> settings) {
        try {
            String latestCode = settings.get("latest_version_code");
            // A missing or blank code skips the check. Surrounding spaces are trimmed, so " 42 "
            // parses to 42.
            if (latestCode == null || latestCode.trim().isEmpty()) {
                Log.d(TAG, "No latest_version_code in settings");
                return;
            }
            // A non-numeric value throws NumberFormatException. The catch below logs it, and no
            // dialog appears.
            int latestVersionCode = Integer.parseInt(latestCode.trim());
            int currentVersionCode = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
            Log.d(TAG, "Current version: " + currentVersionCode + ", latest: " + latestVersionCode);

            // Strictly greater: latest 12 against installed 11 shows the dialog, while 11 against
            // 11 does not.
            if (latestVersionCode > currentVersionCode) {
                boolean isArabic = LocaleHelper.getLanguage(activity).equals("ar");
                // Either message key may be absent. showUpdateDialog then substitutes built-in
                // text.
                String message = settings.get(isArabic ? "update_message_ar" : "update_message");
                // Only the exact string "1" forces the update, so "true" or "yes" gives a normal
                // dialog. The URL and version name may be null and are checked further on.
                showUpdateDialog(settings.get("update_url"), "1".equals(settings.get("force_update")),
                        settings.get("latest_version_name"), message);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read update settings: " + e.getMessage(), e);
        }
    }

    private void showUpdateDialog(String url, boolean forceUpdate, String versionName, String message) {
        // The answer may come after the activity has gone; a dialog on it would fail.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        boolean isArabic = LocaleHelper.getLanguage(activity).equals("ar");
        if (message == null || message.isEmpty()) {
            message = isArabic ? "يتوفر إصدار جديد من التطبيق، يرجى التحديث." : "A new version of the app is available. Please update.";
        }
        String title = isArabic ? "تحديث جديد" : "New Update";
        // A non-empty version name is appended to the title after a space.
        if (versionName != null && !versionName.isEmpty()) {
            title = title + " " + versionName;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(isArabic ? "تحديث" : "Update", null);
        // A forced dialog cannot be cancelled, consumes Back and has no Later button, so the
        // update button is its only control.
        if (forceUpdate) {
            builder.setCancelable(false);
            builder.setOnKeyListener(new UpdateCheckerKeyListener());
        } else {
            // With a null listener, Later simply closes the dialog.
            builder.setNegativeButton(isArabic ? "لاحقاً" : "Later", null);
        }

        dialog = builder.create();
        if (forceUpdate) {
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
        // Replacing the button's listener after show() keeps the dialog open on click, so a forced
        // update dialog stays on screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new AdapterDialogClickListener(this, url, forceUpdate));
    }

    private void openUpdateUrl(String url, boolean forceUpdate) {
        // A null or empty URL is only logged. The dismiss rule below still applies.
        if (url != null && !url.isEmpty()) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app can open the update URL: " + url, e);
            }
        } else {
            Log.e(TAG, "No update_url in settings");
        }
        // Non-forced dialogs close after the tap. Forced ones stay on screen.
        if (!forceUpdate && dialog != null) {
            dialog.dismiss();
        }
    }
}
