/*
 * Initializes app-wide libraries once when the process starts: the statistics SDK with the app ID,
 * key and channel "mi", then the xUtils framework.
 */
package com.garsavik;

import android.app.Application;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.xutils.x;

public class MyApplication extends Application {

    public static String MiAppKey = "YOUR_MI_APP_KEY";
    public static String MiAppID = "YOUR_MI_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        MiStatInterface.initialize(this, MyApplication.MiAppID, MyApplication.MiAppKey, "mi");
        MiStatInterface.setUploadPolicy(1, 0);

        x.Ext.init(this);
    }

}
