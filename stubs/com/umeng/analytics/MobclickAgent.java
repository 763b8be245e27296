// Stand-in for Umeng's online parameters (the served Umeng jars lack getConfigParams):
// each parameter is read from the app's own SharedPreferences file "umeng_online_params", null when unset.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static final String PREFS_NAME = "umeng_online_params";

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
