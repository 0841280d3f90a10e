package com.weldenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.weldenor.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in server, the main looper, preferences and the views on screen. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Starts the stand-in server once per JVM and points the app at it (weldenor.server). The VM
     * is named as Android's, so Retrofit answers on the main thread as it does on a device.
     */
    public static synchronized String server() {
        System.setProperty("java.vm.name", "Dalvik");
        String url = System.getProperty("weldenor.server");
        if (url == null) {
            try {
                url = StubServer.start(0).getBaseUrl();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("weldenor.server", url);
        }
        return url;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper for that long in steps, while real time passes for network answers. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, for 10 s at most; answers the condition. */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The language is chosen (and, with a login type, the app is activated) as after those screens. */
    public static void prepare(String language, String loginType) {
        server();
        Context c = context();
        c.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit()
                .putString("language", language).putBoolean("language_selected", true).commit();
        if (loginType != null) {
            SharedPreferences.Editor e = c.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_activated", true).putString("login_type", loginType);
            if (loginType.equals("advanced")) {
                e.putString("server_url", server()).putString("username", "demo").putString("password", "demo123");
            }
            e.commit();
        }
    }

    public static Intent nextStarted() {
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the started activities, so no player's threads outlive their test. */
    public static void destroyAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = STARTED.get(i);
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** Lays a list out at a large size, so each item gets its view; answers the texts shown. */
    public static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return texts(list);
    }

    public static void tap(RecyclerView list, int position) {
        shown(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run(100);
    }

    /** The list of the latest dialog (channels or servers), once it is filled. */
    public static RecyclerView dialogList() {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.channels_recycler);
        if (!runUntil(() -> list.getAdapter() != null)) throw new AssertionError("the dialog's list stays empty");
        run(100);
        return list;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
