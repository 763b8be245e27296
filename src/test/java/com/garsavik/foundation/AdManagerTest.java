/*
 * Checks AdManager's decisions against online parameters. The MobclickAgent stub reads these from
 * the app's SharedPreferences, so setParam sets exactly what each check reads. The tests cover the
 * splash-ad app id and interval, the review and update switches, and the launch counter.
 */
package com.garsavik.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AdManager manager = AdManager.getInstance();

    private void setParam(String key, String value) {
        // commit writes at once, so the next AdManager call already sees the value.
        ctx.getSharedPreferences(MobclickAgent.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void splashAdNeedsAnAppIdAndWaitsForTheInterval() throws Exception {
        assertFalse(manager.shouldSplashAd(ctx));
        // The text empty counts as no app id, just as an unset value does.
        setParam("BaiduAppId", "empty");
        assertFalse(manager.shouldSplashAd(ctx));
        setParam("BaiduAppId", "app123");
        assertTrue(manager.shouldSplashAd(ctx));

        setParam("LfAdSplashInterval", "soon");
        // An interval that is not a number gives -1.
        assertEquals(-1, manager.getSplashInterval(ctx));
        // With a 1-second interval, no splash ad is due right after setNoSplashAd, but one is due
        // after 1.5 s.
        setParam("LfAdSplashInterval", "1");
        manager.setNoSplashAd(ctx);
        assertFalse(manager.shouldSplashAd(ctx));
        Thread.sleep(1500);
        assertTrue(manager.shouldSplashAd(ctx));
    }

    @Test
    public void reviewAndUpdateSwitchesFollowTheirParameters() {
        // Only the key for the mi channel and version 1.0 turns review on; the key for another
        // channel does not.
        setParam("LfReview_other_1.0", "1");
        assertFalse(manager.InReview(ctx));
        setParam("LfReview_mi_1.0", "1");
        assertTrue(manager.InReview(ctx));

        assertFalse(manager.canAppUpdate(ctx));
        setParam("UpdateApp", "1");
        assertTrue(manager.canAppUpdate(ctx));
    }

    @Test
    public void launchCountGrowsByOneEachLaunch() {
        // touchAppAtLaunch returns the count before this launch and then adds one: 0, then 1,
        // leaving 2.
        assertEquals(0, manager.touchAppAtLaunch(ctx));
        assertEquals(1, manager.touchAppAtLaunch(ctx));
        assertEquals(2, manager.getLaunchCount(ctx));
    }
}
