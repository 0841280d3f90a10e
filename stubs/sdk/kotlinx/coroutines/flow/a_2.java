package kotlinx.coroutines.flow;

import android.util.Log;

/**
 * Stand-in for an obfuscated helper that no served kotlinx-coroutines has (called by
 * RetrofitClient and AppLovin's Key2): it only logs what it is given.
 */
public final class a_2 {

    private static final String TAG = "a_2";

    public static void m(Throwable throwable) {
        Log.e(TAG, "Error", throwable);
    }

    public static void u(String message) {
        Log.w(TAG, message);
    }
}
