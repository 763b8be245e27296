/*
 * Keeps one shared UserManager that holds the signed-in user, read from local storage on first
 * use, and sends that user's data to the order server with xUtils HTTP calls. Every request URL is
 * built from the static ServerUrl at call time, so changing it redirects all later requests.
 * HttpCallback passes each request's result on to the caller's UserCallback, logs failures, and
 * skips the caller when none was given.
 */
package com.garsavik.foundation;

import android.content.Context;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 管理当前用户，向订单服务器下单、查询支付状态、上传用户资料
 */
public class UserManager {

    static String TAG = "UserManager";
    /**
     * Read at each request rather than once, so tests can point it at a server on another port
     * before calling.
     */
    public static String ServerUrl = "http://127.0.0.1:8088";
    private User user = null;
    private static UserManager instance = null;

    public interface UserCallback {
        void onSuccess(String result);

        void onError();
    }

    /**
     * The instance is created on the first call and the same one is returned after that.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * 当前登录的用户
     */
    public User currentUser(Context context) {
        // A null result from fromLocal is not kept, so the next call reads local storage again.
        if (user == null) {
            user = User.fromLocal(context);
        }
        return user;
    }

    public void createOrder(Context context, UserCallback callback) {
        RequestParams params = new RequestParams(ServerUrl + "/order");
        params.setBodyContent(currentUser(context).JSONString());
        x.http().post(params, new HttpCallback(callback));
    }

    public void checkPaymentStatus(Context context, int orderId, UserCallback callback) {
        RequestParams params = new RequestParams(ServerUrl + "/order/status");
        // The order id goes as the query string, e.g. id=1 for the first order.
        params.addQueryStringParameter("id", String.valueOf(orderId));
        x.http().get(params, new HttpCallback(callback));
    }

    public void updateUserProfile(Context context) {
        RequestParams params = new RequestParams(ServerUrl + "/profile");
        params.setBodyContent(currentUser(context).JSONString());
        // No callback is given, so the result is dropped and a failure only shows up in the log.
        x.http().post(params, new HttpCallback(null));
    }

    private static class HttpCallback implements Callback.CommonCallback<String> {
        private UserCallback callback;

        HttpCallback(UserCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The caller's onError takes no arguments, so the exception is seen only in this log
            // line.
            Log.e(TAG, "request error " + ex);
            if (callback != null) {
                callback.onError();
            }
        }

        /**
         * Cancellation and completion do nothing, so a cancelled request reaches neither of the
         * caller's methods.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
