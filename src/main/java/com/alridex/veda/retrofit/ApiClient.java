/*
 * One Retrofit instance for the school server, built on first use with a Gson converter.
 */
package com.alridex.veda.retrofit;

import com.alridex.veda.Constants.AppConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        // Synchronized, so concurrent first calls still build only one; Retrofit rejects a base
        // URL not ending in "/".
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
