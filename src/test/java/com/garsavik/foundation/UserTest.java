/*
 * Saves a user locally and reads it back. It checks the fields, that the user starts non-VIP, that
 * setVIP is stored, and that the JSON holds userName, password and vip 1.
 */
package com.garsavik.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void savedUserIsReadBackAndBecomesVIP() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A fresh Robolectric app has no stored user, so fromLocal gives null.
        assertNull(User.fromLocal(ctx));

        new User("alice", "pw").save(ctx);
        User user = User.fromLocal(ctx);
        assertEquals("alice", user.UserName);
        assertEquals("pw", user.Password);
        assertTrue(user.isLocal);
        assertFalse(user.isVIP());

        user.setVIP(ctx);
        assertTrue(User.fromLocal(ctx).isVIP());
        // The JSON comes from the in-memory user after setVIP, so vip 1 shows that setVIP changes
        // this object as well as storage.
        JSONObject json = new JSONObject(user.JSONString());
        assertEquals("alice", json.getString("userName"));
        assertEquals("pw", json.getString("password"));
        assertEquals(1, json.getInt("vip"));
    }
}
