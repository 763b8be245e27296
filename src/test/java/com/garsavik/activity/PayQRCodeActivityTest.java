/*
 * Drives PayQRCodeActivity against a local OrderServer. The activity should load the QR-code page
 * of the order it creates and stay open while the order waits. Once the server marks the order
 * paid, it should mark the user VIP, upload the profile and finish. A second test checks that a
 * wrong path or a stopped server loads nothing and leaves the activity open. Each test first saves
 * the user tester, because UserManager reads the signed-in user from local storage.
 */
package com.garsavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.garsavik.foundation.User;
import com.garsavik.foundation.UserManager;
import com.garsavik.zoocognition.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PayQRCodeActivityTest {

    private OrderServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and ServerUrl is then built from the port
        // actually bound.
        server = new OrderServer(0);
        UserManager.ServerUrl = "http://127.0.0.1:" + server.getPort();
        new User("tester", "secret").save(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private PayQRCodeActivity openAndWait(long millis) throws InterruptedException {
        PayQRCodeActivity activity = Robolectric.setupActivity(PayQRCodeActivity.class);
        // Keeps idling the main looper until the time runs out, so that work the HTTP callbacks
        // post to it gets to run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    private String loadedUrl(PayQRCodeActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.qrCodeWebView)).getLastLoadedUrl();
    }

    @Test
    public void showsTheOrderAndCompletesOnceItIsPaid() throws Exception {
        PayQRCodeActivity activity = openAndWait(4000);
        // The first order on a fresh server gets id 1, so its page URL ends in /qrcode/1.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/qrcode/1", loadedUrl(activity));
        assertFalse(activity.isFinishing());
        assertFalse(User.fromLocal(activity).isVIP());

        server.markPaid(1);
        // Waits up to 100 rounds of 50 ms, about 5 s, for the profile upload that follows payment.
        for (int i = 0; i < 100 && server.getProfile() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
        assertTrue(User.fromLocal(activity).isVIP());
        assertTrue(server.getProfile().contains("\"userName\":\"tester\""));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void serverFaultOrNoServerLoadsNothing() throws Exception {
        // With /none added, POST /none/order falls into the server's unknown-request branch, which
        // answers errorCode 1.
        UserManager.ServerUrl = "http://127.0.0.1:" + server.getPort() + "/none";
        PayQRCodeActivity activity = openAndWait(1000);
        assertNull(loadedUrl(activity));
        assertFalse(activity.isFinishing());

        // Once the server is stopped, the connection itself fails, so this case takes the error
        // path instead.
        server.stop();
        activity = openAndWait(1000);
        assertNull(loadedUrl(activity));
        assertFalse(activity.isFinishing());
    }
}
