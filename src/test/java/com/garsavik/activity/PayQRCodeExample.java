package com.garsavik.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.garsavik.foundation.User;
import com.garsavik.zoocognition.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): a signed-in user opens the QR-code payment page against the order server
 * stand-in on 127.0.0.1:8088, and the app's log and the URL that the WebView loaded are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class PayQRCodeExample {

    @Test
    public void run() throws Exception {
        // Prints Robolectric's captured log lines, including the app's, to standard output.
        ShadowLog.stream = System.out;
        new User("demo", "secret").save(RuntimeEnvironment.getApplication());
        // No server is started here, so ServerUrl keeps its default and the order server must
        // already run on port 8088.
        PayQRCodeActivity activity = Robolectric.setupActivity(PayQRCodeActivity.class);
        // A fixed 8 s wait, however soon replies arrive.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        WebView webView = activity.findViewById(R.id.qrCodeWebView);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
    }
}
