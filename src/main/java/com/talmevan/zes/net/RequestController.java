/*
 * Fetches the app's version info over Retrofit and hands it to a NetResult as a VersionBean. A
 * shared instance comes from getInstance, and its constructor builds the Retrofit client and one
 * version call. getVersionRequest runs a clone of that call asynchronously and always reports back
 * to the caller, marking the bean as success or failure. clear cancels the stored call and drops
 * the shared instance, so the next getInstance builds a new controller.
 */
package com.talmevan.zes.net;

import android.os.Handler;

import com.google.gson.Gson;
import com.talmevan.zes.beans.VersionBean;
import com.talmevan.zes.configs.XXConstant;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestController {

    Retrofit retrofit;
    VersionApi api;
    Call<ResponseBody> call;
    public static RequestController controller = null;
    private final String version = "v1.0.0";
    Handler handler = new Handler();
    public RequestController() {
        // Create a REST adapter which points to the app's server.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("zes.server.url", XXConstant.HOME_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Create an instance of the version API interface.
        api = retrofit.create(VersionApi.class);
        // Built once with the fixed version string, and each request enqueues a clone of it,
        // because a Retrofit Call can be executed only once.
        call = api.getVersion(version);

    }

    /**
     * Creates the shared controller lazily; after clear sets it to null, the next call builds a
     * fresh client and call.
     */
    public static RequestController getInstance() {

        if (controller == null) {
            synchronized (RequestController.class) {
                controller = new RequestController();
            }
        }

        return controller;
    }

    public void getVersionRequest(final NetResult result) {

        if (call.isExecuted()) {
            call = api.getVersion(version);
        } else {
            call.clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Every path below delivers exactly one VersionBean to result, with success
                    // true only when the body parses and its code is 0; for example, a body with
                    // code 1, an HTTP 404 or unparseable JSON all arrive with success false.
                    VersionBean baseBean = new VersionBean();
                    // The network call was a success and we got a response
                    if (response != null && response.isSuccessful()) {
                        try {
                            Gson gson = new Gson();
                            baseBean = gson.fromJson(response.body().string(), VersionBean.class);
                            if (baseBean != null && baseBean.getCode() == 0) {
                                baseBean.setSuccess(true);
                                result.onResult(baseBean);
                            } else {
                                // Gson returns null for an empty body, so a new bean is created to
                                // carry the failure flag.
                                if (baseBean == null) {
                                    baseBean = new VersionBean();
                                }
                                baseBean.setSuccess(false);
                                result.onResult(baseBean);
                            }
                        } catch (Exception e) {
                            baseBean.setSuccess(false);
                            result.onResult(baseBean);
                        }

                    } else {
                        // no response, or request not successful (like 400,401,403 etc)
                        baseBean.setSuccess(false);
                        result.onResult(baseBean);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network error the caller still gets a bean, marked unsuccessful, so it
                    // never waits without an answer.
                    VersionBean baseBean = new VersionBean();
                        baseBean.setSuccess(false);
                        result.onResult(baseBean);
                }
            });
        }

    }

    /**
     * Called from the activity's onDestroy; cancels the stored call unless it is already
     * cancelled, then resets the shared instance.
     */
    public void clear() {
        if (!call.isCanceled()) {
            call.cancel();
        }
        if (controller != null) {
            controller = null;
        }


    }
}
