// Stand-in for the Xiaomi statistics SDK, which no registry serves: only the members that the app calls.
// Nothing is collected or sent; each call logs what it was given.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

public class MiStatInterface {

    static String TAG = "MiStatInterface";

    public static void initialize(Context context, String appId, String appKey, String channel) {
        Log.i(TAG, "initialize appId=" + appId + " appKey=" + appKey + " channel=" + channel);
    }

    public static void setUploadPolicy(int policy, long interval) {
        Log.i(TAG, "setUploadPolicy policy=" + policy + " interval=" + interval);
    }
}
