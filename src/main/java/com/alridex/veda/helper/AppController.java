/*
 * The application object keeps itself in a static field for code without a context, starts the
 * resumed-activity tracker, seeds the stored school colour once, and owns one lazily built Volley
 * queue for all requests.
 */
package com.alridex.veda.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.alridex.asia_pacific_school.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since getInstance returns null until this line runs.
        instance = this;
        registerActivityLifecycleCallbacks(new MyApplication());
        // The school colour, parsed by the screens that paint themselves in it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPreferences.contains("primaryColor")) {
            sharedPreferences.edit().putString("primaryColor",
                    String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.colorPrimary, null))).apply();
        }
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
