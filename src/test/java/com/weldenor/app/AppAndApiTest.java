/*
 * Checks the application's global setup and the network and ad pieces beneath the screens. Covered
 * are Glide's memory category and decode format on normal and low-RAM devices, pool trimming on
 * memory callbacks, analytics events, the Retrofit client's headers and log masking, and several
 * AppLovin SDK classes. The first two tests call TestSupport.prepare to start from a known state;
 * the last one only starts the server. Glide is a process-wide singleton, so the first test tears
 * it down before calling onCreate again, and tears it down once more at the end so that later
 * tests build their own instance.
 */
package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;

import com.applovin.impl.sdk.AppLovinError;
import com.applovin.impl.sdk.ad.i;
import com.applovin.impl.sdk.e.n;
import com.applovin.impl.sdk.e.r;
import com.applovin.impl.sdk.key.Key2;
import com.applovin.impl.sdk.task.DispatchRunnable;
import com.applovin.impl.sdk.task.RunnableTask;
import com.applovin.impl.sdk.task.TaskHost;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldenor.app.api.ApiResponse;
import com.weldenor.app.api.RetrofitClient;
import com.weldenor.app.models.AdsConfig;
import com.weldenor.app.models.Channel;
import com.weldenor.app.utils.AnalyticsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/** The application, Glide, analytics, the API client's headers and the AppLovin pieces. */
@RunWith(RobolectricTestRunner.class)
public class AppAndApiTest {

    /**
     * Reads the decode format from the default options of a bitmap request, which is where the
     * app's Glide module setting ends up.
     */
    private static DecodeFormat decodeFormat(Context c) {
        return Glide.with(c).asBitmap().getOptions().get(Downsampler.DECODE_FORMAT);
    }

    @Test
    public void applicationConfiguresGlideAndAnalytics() {
        TestSupport.prepare("en", null);
        WeldeNorApp app = (WeldeNorApp) TestSupport.context();
        // A normal device: high image memory, full-colour decoding from MyGlideModule.
        Glide glide = Glide.get(app);
        // setMemoryCategory returns the previous category, so passing HIGH and getting HIGH back
        // shows the app had already set HIGH, and the call changes nothing.
        assertEquals(MemoryCategory.HIGH, glide.setMemoryCategory(MemoryCategory.HIGH));
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat(app));

        // Low memory empties Glide's pools; a light trim keeps them.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        glide.getBitmapPool().put(bitmap);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // TRIM_MEMORY_RUNNING_LOW must keep the pool: the same 64x64 bitmap that was put in comes
        // back from get.
        assertSame(bitmap, glide.getBitmapPool().get(64, 64, Bitmap.Config.ARGB_8888));
        glide.getBitmapPool().put(bitmap);
        app.onLowMemory();
        // After onLowMemory the pool is empty, so get has to return a different bitmap from the
        // one put in.
        assertNotSame(bitmap, glide.getBitmapPool().get(64, 64, Bitmap.Config.ARGB_8888));

        // A low-RAM device: low memory category and RGB_565 decoding.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        // tearDown drops the singleton, so the next Glide.get builds it again and picks up the
        // low-RAM flag that onCreate now sees.
        Glide.tearDown();
        app.onCreate();
        // The same check as above: getting LOW back means the rebuilt Glide already had LOW.
        assertEquals(MemoryCategory.LOW, Glide.get(app).setMemoryCategory(MemoryCategory.LOW));
        assertEquals(DecodeFormat.PREFER_RGB_565, decodeFormat(app));
        // Torn down again so that the low-RAM Glide does not carry over into other tests.
        Glide.tearDown();

        // Analytics events reach Firebase Analytics with their parameters.
        AnalyticsHelper.logChannelView("beIN Sports 1", "hls", 1);
        AnalyticsHelper.logSearch("bein", 2);
        AnalyticsHelper.setUserProperty("language", "ar");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        List<FirebaseAnalytics.Event> events = analytics.getEvents();
        // Reading from the end skips events logged earlier in the run; because search must be the
        // very last event, setUserProperty may add no event of its own.
        FirebaseAnalytics.Event view = events.get(events.size() - 2);
        FirebaseAnalytics.Event search = events.get(events.size() - 1);
        assertEquals("channel_view", view.name);
        assertEquals("beIN Sports 1", view.params.getString("channel_name"));
        assertEquals(1, view.params.getInt("channel_id"));
        assertEquals("search", search.name);
        assertEquals(2, search.params.getInt("results_count"));
        assertEquals("ar", analytics.getUserProperties().get("language"));
    }

    @Test
    public void backendCallsCarryKeyAndLogHidesIt() throws Exception {
        TestSupport.prepare("en", null);
        // The stand-in answers 401 without both X-API-Key and Bearer headers.
        Response<ApiResponse<List<Channel>>> channels = RetrofitClient.getApiService().getChannels("channels").execute();
        assertEquals(200, channels.code());
        assertFalse(channels.body().getData().isEmpty());
        Response<AdsConfig> ads = RetrofitClient.getApiService().getAdsConfig().execute();
        assertEquals(200, ads.code());
        // The ads config must list exactly 3 networks.
        assertEquals(3, ads.body().getNetworks().size());

        List<String> log = new ArrayList<>();
        // Collects every message the client logged under the RetrofitClient tag; both header lines
        // must appear with the masked value given in the expected strings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RetrofitClient")) {
            log.add(item.msg);
        }
        assertTrue(log.contains("OkHttp: X-API-Key: ██"));
        assertTrue(log.contains("OkHttp: Authorization: ██"));
        // The actual key from ApiConfig must not occur anywhere in the joined log.
        assertFalse(log.toString().contains(ApiConfig.getApiKey()));
    }

    @Test
    public void appLovinPiecesBehaveAsWritten() {
        TestSupport.server();
        // Key2 keeps its name apart from its toString text; the checks pin both values, and that
        // two different keys are not equal.
        assertEquals("ttdasi_ms", Key2.TIME_TO_DISPLAY_MS.getName());
        assertEquals("ar", Key2.AD_REFRESH_MS.toString());
        assertFalse(Key2.TIME_TO_DISPLAY_MS.equals(Key2.AD_REFRESH_MS));

        List<String> ran = new ArrayList<>();
        // The host records which of its two methods a DispatchRunnable calls: 0 leads to primary
        // and 2 leads to alternate.
        TaskHost host = new TaskHost() {
            @Override
            public void primary() {
                ran.add("primary");
            }

            @Override
            public void alternate() {
                ran.add("alternate");
            }
        };
        new DispatchRunnable(host, 0).run();
        new DispatchRunnable(host, 2).run();
        // RunnableTask runs the lambda it wraps; the list shows that all three calls ran, in
        // order.
        new RunnableTask(new com.applovin.impl.sdk.Sdk(), "load", () -> ran.add("task")).run();
        assertEquals(List.of("primary", "alternate", "task"), ran);

        // A fetch failure reaches the listener: with code and text for a V2 listener, else the code.
        class V2 implements AppLovinAdLoadListener, i {
            AppLovinError error;
            int code;

            @Override
            public void failedToReceiveAdV2(AppLovinError e) {
                error = e;
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                code = errorCode;
            }
        }
        V2 v2 = new V2();
        com.applovin.impl.sdk.n sdk = new com.applovin.impl.sdk.n();
        n fetch = new n(new com.applovin.impl.sdk.ad.d(), v2, sdk);
        fetch.e(204, "No fill");
        // A failure with code 204 and its text reaches failedToReceiveAdV2; code staying 0 shows
        // that failedToReceiveAd was not also called.
        assertEquals(204, v2.error.code);
        assertEquals("No fill", v2.error.message);
        assertEquals(0, v2.code);
        int[] plain = {0};
        // A lambda gives a plain listener, which receives only the code, -1 here.
        new n(new com.applovin.impl.sdk.ad.d(), code -> plain[0] = code, sdk).e(-1, "Timeout");
        assertEquals(-1, plain[0]);
        assertTrue(fetch.J(new org.json.JSONObject()) instanceof r);
    }
}
