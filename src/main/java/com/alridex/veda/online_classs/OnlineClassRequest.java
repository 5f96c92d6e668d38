/*
 * Posts one attendance record to the school server with Volley, through the shared queue in
 * AppController. It needs no activity of its own: preferences come from the application context,
 * and a progress dialog is shown only over whichever activity MyApplication reports as resumed.
 */
package com.alridex.veda.online_classs;

import android.app.ProgressDialog;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.helper.MyApplication;
import com.alridex.veda.interfaces.TeamInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OnlineClassRequest {

    /**
     * Sends the stored user's attendance for the class. teamCallback runs only once the server
     * confirms it; a refusal shows the server's message, and a failed call or an unreadable
     * answer the network error toast.
     * isOnlineClassAttendance marks the attendance sent when the class is joined.
     */
    public void onlineClassAttendance(OnlineClassRequestModel onlineClassRequestModel, boolean showProgressDialog,
                                      boolean isOnlineClassAttendance, TeamInterface teamCallback) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getAppContext());
        // A ProgressDialog needs an activity window, so with none resumed the dialog is skipped
        // even when asked for, and both handlers check for null before dismissing.
        final ProgressDialog dialogBox = showProgressDialog && MyApplication.isActivityVisible()
                ? ProgressDialog.show(MyApplication.getVisibleActivity(), "", "Loading. Please wait...", true) : null;

        String url = AppConstants.baseUrl + "school/json/onlineClassAttendance";
        // The dialog is dismissed first in both handlers, so it closes on any answer or error
        // before the toast or the callback runs.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (dialogBox != null) dialogBox.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("true")) {
                    teamCallback.onSuccess();
                } else {
                    Utilities.CustomToast.show(jsonObject.getString("message"), Utilities.CustomToast.WARNING);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utilities.CustomToast.networkErrorToast();
            }
        }, error -> {
            if (dialogBox != null) dialogBox.dismiss();
            Utilities.CustomToast.networkErrorToast();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("appId", AppConstants.appId);
                params.put("app_user_id", sharedPreferences.getString("app_user_id", ""));
                params.put("meeting_id", onlineClassRequestModel.getMeeting_id());
                // The flag travels as the string "1" or "0".
                params.put("is_online_class_attendance", isOnlineClassAttendance ? "1" : "0");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("publicKey", sharedPreferences.getString("publicKey", ""));
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
