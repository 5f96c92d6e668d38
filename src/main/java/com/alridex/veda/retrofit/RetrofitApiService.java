/*
 * Retrofit endpoints of the school server, each sending the stored key as the publicKey header and
 * answering with a Gson-parsed body.
 */
package com.alridex.veda.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface RetrofitApiService {

    // A null publicKey sends no header.
    @FormUrlEncoded
    @POST
    Call<Object> forgotPasswordUsernameValidate(@Header("publicKey") String publicKey, @Url String url,
                                                @Field("appId") String appId, @Field("userName") String userName);

    /**
     * Relative to the base URL: appId "1" and user "101" request baseUrl +
     * "school/json/getOnlineClasses/1/101", with each path value URL-encoded.
     */
    @GET("school/json/getOnlineClasses/{appId}/{app_user_id}")
    Call<JsonObject> getOnlineClasses(@Header("publicKey") String publicKey, @Path("appId") String appId,
                                      @Path("app_user_id") String app_user_id);
}
