package com.alridex.veda.json;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.helper.AppController;

import java.util.Collections;
import java.util.Map;

public class NotificationSeenMessage {

    /**
     * Tells the school server that the user's notifications have reached the device. The answer is
     * not read and nothing is retried.
     */
    public void sendNotificationSeenMsg(String app_user_id, String publicKey) {
        String url = AppConstants.baseUrl + "school/json/notificationSeen/" + AppConstants.appId + "/" + app_user_id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
        }, error -> {
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("publicKey", publicKey);
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
