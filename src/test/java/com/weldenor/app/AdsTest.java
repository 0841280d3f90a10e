package com.weldenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldenor.app.ads.AdsManager;
import com.weldenor.app.ads.AppLovinNetwork;
import com.weldenor.app.ads.BaseAdNetwork;
import com.weldenor.app.ads.StartAppNetwork;
import com.weldenor.app.ads.UnityAdsNetwork;
import com.weldenor.app.models.AdsConfig;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The ads.php config, the three networks, banners, interstitial rules, rewarded, cache. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final List<String> results = new ArrayList<>();

    /** The manager is process-wide: each test starts as a new process would. */
    @Before
    public void freshProcess() throws Exception {
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private AdsManager.InterstitialCallback record(String name) {
        return new AdsManager.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                results.add(name + ":closed");
            }

            @Override
            public void onAdFailed() {
                results.add(name + ":failed");
            }
        };
    }

    /** The manager's networks, as the config created them. */
    @SuppressWarnings("unchecked")
    private static List<BaseAdNetwork> networks(AdsManager ads) throws Exception {
        Field f = AdsManager.class.getDeclaredField("adNetworks");
        f.setAccessible(true);
        return (List<BaseAdNetwork>) f.get(ads);
    }

    private static File file(File dir, String name, long ageMs) throws Exception {
        File f = new File(dir, name);
        assertTrue(f.createNewFile());
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    @Test
    public void configStartsNetworksAndRulesHold() throws Exception {
        TestSupport.prepare("en", "activation");
        Context c = TestSupport.context();
        long day = 24 * 60 * 60 * 1000L;
        File oldAd = file(c.getCacheDir(), "old_ad.tmp", 2 * day);
        File newAd = file(c.getCacheDir(), "new_ad.tmp", 0);
        File oldOther = file(c.getCacheDir(), "notes.txt", 2 * day);

        // The launcher starts the ads; the very first launch shows no startup ad.
        Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        SplashActivity splash = TestSupport.start(launch);
        AdsManager ads = AdsManager.getInstance(splash);
        assertTrue(TestSupport.runUntil(splash::isFinishing));
        assertTrue(ads.shouldShowOnStart());
        List<BaseAdNetwork> nets = networks(ads);
        assertEquals(3, nets.size());
        assertTrue(nets.get(0) instanceof UnityAdsNetwork);
        assertTrue(nets.get(1) instanceof AppLovinNetwork);
        assertTrue(nets.get(2) instanceof StartAppNetwork);

        // Old ad files are cleaned; new ones and other files stay.
        assertTrue(TestSupport.runUntil(() -> !oldAd.exists()));
        assertTrue(newAd.exists() && oldOther.exists());

        // The main screen's banner is filled by the first network.
        MainActivity main = TestSupport.start(TestSupport.nextStarted());
        ViewGroup banner = main.findViewById(R.id.banner_container);
        TestSupport.run(200);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        // Each network, once started, serves an interstitial.
        for (BaseAdNetwork net : nets) {
            net.showInterstitialWithCallback(main, record(net.getClass().getSimpleName()));
        }
        TestSupport.run(200);
        results.sort(null);
        assertEquals(List.of("AppLovinNetwork:closed", "StartAppNetwork:closed", "UnityAdsNetwork:closed"), results);
        results.clear();

        // Startup ad after the first launch; then the click interval (30 s) holds back the
        // channel-open ad and the 3rd switch, while switches 1 and 2 fail the frequency (3).
        ads.showStartupAd(main, record("start"));
        TestSupport.run(200);
        ads.showChannelOpenAd(main, record("open"));
        for (int i = 1; i <= 3; i++) {
            ads.showChannelSwitchAd(main, record("switch" + i));
        }
        TestSupport.run(200);
        assertEquals(List.of("start:closed", "open:failed", "switch1:failed", "switch2:failed", "switch3:failed"), results);

        // Rewarded ads are not held back by the interval.
        boolean[] earned = {false};
        ads.showRewarded(main, new AdsManager.RewardCallback() {
            @Override
            public void onRewardEarned() {
                earned[0] = true;
            }

            @Override
            public void onRewardFailed() {
            }
        });
        assertTrue(TestSupport.runUntil(() -> earned[0]));

        // AppLovin rewards the user of its rewarded ad, and reloads it and its plain
        // interstitial once they close, for the next show.
        int[] rewards = {0};
        AdsManager.RewardCallback count = new AdsManager.RewardCallback() {
            @Override
            public void onRewardEarned() {
                rewards[0]++;
            }

            @Override
            public void onRewardFailed() {
            }
        };
        for (int i = 0; i < 2; i++) {
            assertTrue(nets.get(1).showRewarded(main, count));
            assertTrue(nets.get(1).showInterstitial(main));
            TestSupport.run(200);
        }
        assertEquals(2, rewards[0]);

        // A failed Unity banner load keeps a single retry pending, which a pause cancels.
        BannerView view = (BannerView) banner.getChildAt(0);
        Field listener = BannerView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        BannerView.IListener unity = (BannerView.IListener) listener.get(view);
        int[] loads = {0};
        listener.set(view, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {BannerView.IListener.class},
                (proxy, method, args) -> loads[0] += method.getName().equals("onBannerLoaded") ? 1 : 0));
        unity.onBannerFailedToLoad(view, new BannerErrorInfo());
        unity.onBannerFailedToLoad(view, new BannerErrorInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, loads[0]);
        unity.onBannerFailedToLoad(view, new BannerErrorInfo());
        ads.onPause(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, loads[0]);
    }

    @Test
    public void channelAdsShowWhenFreeAndEveryThirdSwitch() throws Exception {
        TestSupport.prepare("en", "activation");
        MainActivity main = TestSupport.start(new Intent(TestSupport.context(), MainActivity.class));
        AdsManager ads = AdsManager.getInstance(main);
        // Requests made before the config has loaded wait for it, then go on.
        ads.showChannelSwitchAd(main, record("switch1"));
        ads.showChannelSwitchAd(main, record("switch2"));
        ads.showChannelSwitchAd(main, record("switch3"));
        ads.initialize();
        assertTrue(TestSupport.runUntil(() -> results.size() == 3));
        assertEquals(List.of("switch1:failed", "switch2:failed", "switch3:closed"), results);

        // A frequency of zero sets no switch gate; the interval still holds the ad back.
        Field frequency = AdsConfig.class.getDeclaredField("interstitialFrequency");
        frequency.setAccessible(true);
        Field config = AdsManager.class.getDeclaredField("adsConfig");
        config.setAccessible(true);
        frequency.set(config.get(ads), 0);
        ads.showChannelSwitchAd(main, record("switch4"));
        assertEquals("switch4:failed", results.get(3));
    }
}
