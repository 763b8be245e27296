/*
 * Holds a user's credentials and VIP flag and persists them in the "user" SharedPreferences file.
 * fromLocal rebuilds a user from stored values, save writes the name and password, setVIP writes
 * the vip flag on its own, and JSONString serializes all three fields.
 */
package com.garsavik.foundation;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public String UserName = "";
    public String Password = "";
    public boolean isLocal = false;
    private boolean isVIP = false;

    public User(String userName, String password) {
        this.UserName = userName;
        this.Password = password;
    }

    /**
     * Returns null when no non-empty userName is stored. Otherwise it marks the user as local and
     * sets VIP only if the stored vip equals 1.
     */
    public static User fromLocal(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user", Context.MODE_PRIVATE);
        int vipValue = sp.getInt("vip", 0);

        User localUser = new User(sp.getString("userName", ""), sp.getString("password", ""));
        if ("".equals(localUser.UserName)) {
            localUser = null;
        } else {
            localUser.isLocal = true;
            localUser.isVIP = vipValue == 1 ? true : false;
        }
        return localUser;
    }

    /**
     * Returns "" if building the JSON fails.
     */
    public String JSONString() {
        JSONObject json = new JSONObject();
        String str = "";
        try {
            json.put("userName", this.UserName);
            json.put("password", this.Password);
            json.put("vip", this.isVIP ? 1 : 0);
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Does not write vip; the stored flag changes only through setVIP. Always returns true.
     */
    public boolean save(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        SharedPreferences.Editor spe = sp.edit();
        spe.putString("userName", this.UserName);
        spe.putString("password", this.Password);
        spe.commit();
        this.isLocal = true;
        return true;
    }

    public void setVIP(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        SharedPreferences.Editor spe = sp.edit();
        // Stored as the int 1 to match the vip == 1 check in fromLocal.
        spe.putInt("vip", 1);
        spe.commit();
        this.isVIP = true;
    }

    public boolean isVIP() {
        return this.isVIP;
    }

}
