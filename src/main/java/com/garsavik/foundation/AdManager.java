/*
 * Reads app metadata and online config parameters from the analytics SDK to decide about app
 * updates, review mode and splash ads, and counts app launches in SharedPreferences. Splash ads
 * are gated by flagShouldSplashAd. setNoSplashAd clears it and schedules a Timer that sets it back
 * after the configured interval, 60 seconds by default. shouldSplashAd combines the flag with
 * whether an app id is configured. getInstance hands out one shared instance.
 */
package com.garsavik.foundation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理广告，统一管理
 *
 */
public class AdManager {

    static String TAG = "AdManager";
    static final String LaunchCountKey = "LaunchCountKey";
    /**
     * volatile because the Timer thread writes it while other threads read it through
     * shouldSplashAd.
     */
    private volatile boolean flagShouldSplashAd = true;
    private Timer timerRenewAd = null;
    private static AdManager instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * get meta value
     */
    public String getMeta(Context context, String key) {
        // Returns null when the package lookup fails.
        ApplicationInfo appInfo;
        String value = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * get version name
     */
    public String getVersionName(Context context) {
        PackageInfo pinfo = null;
        String versionName = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 判断是否可以自动更新
     */
    public boolean canAppUpdate(Context context) {
        String key = "UpdateApp";
        // True only when the parameter is exactly "1"; a missing parameter gives false.
        String value = MobclickAgent.getConfigParams(context, key);
        boolean ret = false;
        if (value != null) {
            Log.v(TAG, key + ":" + value);
            ret = value.contentEquals("1");
        }
        return ret;
    }

    public boolean InReview(Context context) {
        String umengName = getMeta(context, "UMENG_CHANNEL");
        String versionName = getVersionName(context);
        // For example, channel "store" with version "1.2" gives "LfReview_store_1.2". A null
        // channel or version is concatenated as "null".
        String key = "LfReview_" + umengName + "_" + versionName;
        String value = MobclickAgent.getConfigParams(context, key);
        boolean ret = false;
        if (value != null) {
            Log.v(TAG, key + ":" + value);
            ret = value.contentEquals("1");
        }
        return ret;
    }

    /**
     * 由在线参数获取应用id
     */
    public String getAppId(Context context) {
        String key = "BaiduAppId";
        String value = MobclickAgent.getConfigParams(context, key);
        // A missing parameter becomes "" so callers such as shouldSplashAd can call string methods
        // without a null check.
        if (value == null) {
            value = "";
        }
        return value;
    }

    public String getSplashUnitId(Context context) {
        String key = "BaiduSplashUnitId";
        String value = MobclickAgent.getConfigParams(context, key);
        if (value == null) {
            value = "";
        }
        return value;
    }

    public int getSplashInterval(Context context) {
        String key = "LfAdSplashInterval";
        String value = MobclickAgent.getConfigParams(context, key);
        // -1 means "not configured". A value that fails to parse also leaves -1, because the
        // exception is swallowed; "30" gives 30.
        int ret = -1;
        if (value == null) {
            ret = -1;
        } else {
            try {
                ret = Integer.parseInt(value);
            } catch (Exception e) {

            }
        }
        return ret;
    }

    /**
     * 判断是否可以请求闪屏广告
     * 如果appId有效，并且定时器已经到期
     */
    public boolean shouldSplashAd(Context context) {
        String appId = getAppId(context);
        boolean existed = true;
        // Both "empty" and "" count as no app id, so no splash ad is requested.
        if (appId.contentEquals("empty") || appId.isEmpty()) {
            existed = false;
        }
        Log.v(TAG, "appid=" + appId + " and 可以请求广告" + (flagShouldSplashAd && existed));
        return flagShouldSplashAd && existed;
    }

    /**
     * 终止闪屏广告请求，一段时间后启动
     *
     * 注冊一個定時器，這個定時器到了以後，下一次可以進行廣告投放
     */
    public void setNoSplashAd(Context context) {
        // Cleared before the timer is scheduled so that shouldSplashAd returns false immediately.
        flagShouldSplashAd = false;
        int interval = getSplashInterval(context);
        if (interval == -1) {
            interval = 60;
        }
        // Cancels the previous timer so it cannot restore the flag before the new interval ends.
        if (timerRenewAd != null) {
            timerRenewAd.cancel();
        }
        timerRenewAd = new Timer();
        final AdManager manager = this;
        // Delay is interval * 1000 ms; with the default of 60 that is 60000 ms.
        timerRenewAd.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG, "splash可以请求了");
                manager.flagShouldSplashAd = true;
            }
        }, interval * 1000);
        Log.v(TAG, "setRenewAdTimer:" + interval);
    }

    /**
     * 設置啟動次數+1
     *
     * @return 之前的启动次数
     */
    public int touchAppAtLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(LaunchCountKey, Context.MODE_PRIVATE);
        // Returns the count before incrementing: the first launch returns 0 and stores 1. If
        // "count" holds another type, ClassCastException leaves 100000 returned and nothing
        // written.
        int count = 100000;
        try {
            count = settings.getInt("count", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("count", count + 1);
            // commit writes synchronously, so a later getLaunchCount already sees the new value.
            editor.commit();
            Log.v(TAG, "launchcount " + count);
        } catch (ClassCastException e) {

        }

        return count;
    }

    /**
     * 返回当前启动次数
     */
    public int getLaunchCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(LaunchCountKey, Context.MODE_PRIVATE);
        // Same 100000 fallback on a type mismatch as touchAppAtLaunch, but the count is not
        // incremented.
        int count = 100000;
        try {
            count = settings.getInt("count", 0);
            Log.v(TAG, "getlaunchcount " + count);
        } catch (ClassCastException e) {

        }
        return count;
    }

}
