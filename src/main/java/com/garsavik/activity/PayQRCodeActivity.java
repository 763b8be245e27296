/*
 * Shows a payment QR code page and polls the server until that payment finishes. On creation it
 * asks UserManager to create an order; when the reply's errorCode is 0 it records the order id and
 * URL and calls checkPaymentStatus. That method loads the URL into the WebView and starts a Timer
 * that repeatedly asks for the order's status. When a reply reports FINISHED for the same order
 * id, completePayment runs on the UI thread, stops the timer, marks the user VIP and closes the
 * activity. Pressing back also cancels the timer.
 */
package com.garsavik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsavik.foundation.UserManager;
import com.garsavik.zoocognition.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayQRCodeActivity extends Activity {

    private static String TAG = "PayQRCodeActivity";
    private WebView webView = null;
    private int orderId = -1;
    private String qrcodeUrl = null;

    /**
     * Set to null after each cancel and replaced with a new Timer when polling starts, because a
     * cancelled Timer cannot schedule again; every cancel site checks for null first.
     */
    private Timer checkPaymentTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_qrcode);

        this.webView = this.findViewById(R.id.qrCodeWebView);

        final Context ctx = this;
        // The reply is JSON with errorCode and result {orderId, url}. A nonzero errorCode or a
        // parse failure loads no URL and starts no polling.
        UserManager.getInstance().createOrder(this, new UserManager.UserCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("errorCode") == 0) {
                        JSONObject resultObject = obj.getJSONObject("result");
                        orderId = resultObject.getInt("orderId");
                        qrcodeUrl = resultObject.getString("url");

                        // checkPaymentStatus posts its work to the UI thread itself, so it can be
                        // called from this callback whatever thread the callback runs on.
                        checkPaymentStatus(ctx, orderId, qrcodeUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                Log.i(TAG, "createOrder Error");
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancelling here stops further status requests once the user leaves with back; super
        // still handles the key and finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK && checkPaymentTimer != null){
            checkPaymentTimer.cancel();
            checkPaymentTimer = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the QR page and (re)starts polling for the given order; both steps touch views and the
     * timer field, so they run inside runOnUiThread.
     */
    private void checkPaymentStatus(final Context ctx, final int orderId, final String qrcodeUrl) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadQRCode(qrcodeUrl);
                // Cancels any earlier poller so that only one timer sends status requests if this
                // method is called again.
                if (checkPaymentTimer != null) {
                    checkPaymentTimer.cancel();
                    checkPaymentTimer = null;
                }
                Log.i(TAG, "checkPaymentStatus timer");
                checkPaymentTimer = new Timer();
                // The first request goes out 3000 ms after scheduling, then one every 3000 ms. The
                // task runs on the Timer's background thread, which is why completePayment is
                // posted back to the UI thread.
                checkPaymentTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.i(TAG, "checkPaymentStatus request");
                        UserManager.getInstance().checkPaymentStatus(ctx, orderId, new UserManager.UserCallback() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    // A nonzero errorCode is only logged; the timer keeps running,
                                    // so the next tick asks again.
                                    if (obj.getInt("errorCode") != 0) {
                                        Log.e(TAG, "checkPaymentStatus Error " + obj.getInt("errorCode"));
                                    } else {
                                        JSONObject resultObject = obj.getJSONObject("result");
                                        if ("FINISHED".equals(resultObject.getString("status"))) {
                                            // A status other than FINISHED, or one for a different
                                            // id, is ignored and polling continues.
                                            if (resultObject.getInt("id") == orderId) {
                                                PayQRCodeActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        completePayment();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError() {
                                Log.i(TAG, "checkPaymentStatus Error");
                            }
                        });
                    }
                }, 3000, 3000);
            }
        });
    }

    private String getHtmlTemplate() {
        String res = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open("qrcode.html"), "UTF-8"));

            for(String mLine=""; mLine != null; ) {
                res += mLine;
                mLine = reader.readLine();
            }
        } catch (IOException e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return res;
    }

    /**
     * Enables JavaScript and file access for the page and turns off the built-in zoom controls
     * before loading the URL.
     */
    private void loadQRCode(String url) {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        Log.i(TAG, url);
        this.webView.loadUrl(url);

        // Installs MyWebViewClient so that links followed inside the page load in this WebView.
        this.webView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Stops the timer first so that no further requests or repeated completions follow. It then
     * refreshes the profile, stores the VIP flag locally, and closes the activity with a fade
     * transition.
     */
    public void completePayment() {
        Log.i(TAG, "completePayment");
        if (checkPaymentTimer != null) {
            checkPaymentTimer.cancel();
            checkPaymentTimer = null;
        }
        UserManager.getInstance().updateUserProfile(this);
        UserManager.getInstance().currentUser(this).setVIP(this);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returning true after loading the URL itself keeps every navigation inside this WebView
     * instead of handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
