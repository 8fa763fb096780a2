/*
 * Holds app-wide state behind a static instance set in onCreate. The state is a Volley request
 * queue made on first use, a shared string map, and a connectivity receiver registered at start-up
 * that holds one listener, which screens set and clear. Requests are tagged so that
 * cancelPendingRequests can drop them.
 */
package com.dalmetia.mypicturelibrary;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalmetia.mypicturelibrary.connection.ConnectivityReceiver;

import java.util.HashMap;

public class MyApplication extends Application {

    /**
     * Compared, ignoring case, with the first four characters of a code typed in
     * SimpleScannerActivity.
     */
    public static String APP_KEY = "MPIC";

    public static String BOOK_NAME = "mypicture";
    public static final String TAG = "MyApplication";
    private static HashMap<String, String> hash;
    private RequestQueue mRequestQueue;
    private static MyApplication mInstance;
    private String android_id;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
        hash = new HashMap<>();
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context on the first call; later calls return the same
            // queue.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing if no request was ever queued, since the queue only exists after that.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public String getAndroid_id() {
        // Read again on every call.
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "getAndroid_id: " + android_id);
        return android_id;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // The listener is a static field on the receiver, so only one is held at a time; passing
        // null clears it.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public HashMap<String, String> getHash() {
        // Returns the same map every time, so values one screen puts in are seen by the others.
        return hash;
    }

}
