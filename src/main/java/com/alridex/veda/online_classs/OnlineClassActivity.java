/*
 * Builds a single list screen in code, then asks the school server once, through Retrofit, for the
 * classes of the student whose id and key are stored in default preferences. A confirmed answer
 * fills the adapter, a refusal shows the server's message, and no answer shows the network error
 * toast. Nothing retries, so the list stays empty after any failure.
 */
package com.alridex.veda.online_classs;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.alridex.veda.Constants.AppConstants;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.retrofit.ApiClient;
import com.alridex.veda.retrofit.RetrofitApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stored student's online classes, as the school server lists them.
 */
public class OnlineClassActivity extends AppCompatActivity {
    private RVOnlineClassAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RVOnlineClassAdapter(this);
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        getOnlineClasses();
    }

    private void getOnlineClasses() {
        // Offline, no request is made at all; only the toast is shown.
        if (!new Utilities(this).hasInternetConnection()) {
            Utilities.CustomToast.networkErrorToast();
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences are sent as empty strings, so the server, not the app, decides what
        // a logged-out request gets.
        ApiClient.getClient().create(RetrofitApiService.class).getOnlineClasses(
                sharedPreferences.getString("publicKey", ""),
                AppConstants.appId,
                sharedPreferences.getString("app_user_id", "")
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject body = response.body();
                // Retrofit gives a null body for a status outside 2xx, and that is treated like a
                // lost connection.
                if (body == null) {
                    Utilities.CustomToast.networkErrorToast();
                } else if (body.get("status").getAsString().equals("true")) {
                    // The TypeToken carries the List element type to Gson, which fills each
                    // model's fields from the JSON keys of the same names.
                    adapter.addData(new Gson().fromJson(body.get("data"), new TypeToken<List<OnlineClassRequestModel>>() {
                    }.getType()));
                } else {
                    Utilities.CustomToast.show(body.get("message").getAsString(), Utilities.CustomToast.WARNING);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Utilities.CustomToast.networkErrorToast();
            }
        });
    }
}
