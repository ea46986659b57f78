/*
 * Retrofit GET of the version endpoint with a version query, returning the unparsed body.
 */
package com.talmevan.zes.net;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VersionApi {
    @GET("api/appInfo/getVersion/")
    Call<ResponseBody> getVersion(@Query("version") String version);
}
