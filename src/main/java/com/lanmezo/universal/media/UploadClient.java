/*
 * Creates a remote group for a GroupRequest and reports the outcome through an UploadCallback. A
 * signed-in agent with a token authenticates as "Bearer " plus that token, against the agent's
 * environment. Otherwise the request uses the metadata's token and the environment named in the
 * metadata. Both branches treat results the same way: a successful response with a body calls
 * onSuccess with the local group and the returned id, and anything else calls onFailure.
 * UploadCallback keeps the metadata and request, so a subclass can call retryLater to resend the
 * same upload.
 */
package com.lanmezo.universal.media;

import android.os.Handler;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.api.ApiFactory;
import com.lanmezo.universal.api.LoggingInterceptor;
import com.lanmezo.universal.api.Authorization;
import com.lanmezo.universal.api.Environment;
import com.squareup.moshi.Json;

import java.util.Random;

import net.midanex.sdk.camera.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UploadClient {

    private static final Logger log = Logger.get("UploaderClient");
    static void upload(Metadata metadata, GroupRequest body, UploadCallback callback) {
        // The request body is written to the log only when API logging is set to the BODY level.
        if (ApiFactory.logging().level() == LoggingInterceptor.Level.BODY)
            Core.log().info(String.valueOf(body));
        final Agent agent = Core.agentManager().getAgent();
        // A signed-in agent authenticates with its own token, otherwise the metadata's credentials are used
        if (agent != null && agent.getToken() != null){
            // The call is enqueued asynchronously. upload returns at once, and the callback runs
            // later from Retrofit's callback.
            createApi(agent.getEnvironment()).createGroupByToken("Bearer "+agent.getToken(), body).enqueue(new Callback<UploadResponse>() {

                @Override
                public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                    // Success requires a 2xx response with a body. Any other response and any
                    // network error both go to onFailure, and the caller decides whether to
                    // retry.
                    if(response.isSuccessful() && response.body() != null) {
                        callback.onSuccess(metadata.getLocalGroup(), response.body().data.id);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<UploadResponse> call, Throwable t) {
                    log.error("onFailure()", t);
                    callback.onFailure();
                }
            });
        }else {
            // Authorization.header builds the header from the metadata's own token, and
            // Environment.with resolves the environment from its stored name.
            createApi(Environment.with(metadata.getEnvironmentName())).createGroup(Authorization.header(metadata.getToken()), body)
                    .enqueue(new Callback<UploadResponse>() {

                @Override
                public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                    // Uses the same success rule as the agent branch: a 2xx response with a
                    // non-null body, with data.id taken as the new group id.
                    if(response.isSuccessful() && response.body() != null) {
                        callback.onSuccess(metadata.getLocalGroup(), response.body().data.id);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<UploadResponse> call, Throwable t) {
                    log.error("onFailure()", t);
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Builds a new UploadApi for the given environment on each upload, so the two branches can
     * target different environments.
     */
    private static UploadApi createApi(Environment environment) {
        return ApiFactory.create(UploadApi.class, environment);
    }

    /**
     * Holds the metadata and request of one upload, so that retryLater can rebuild the identical
     * call without the subclass keeping them.
     */
    abstract static class UploadCallback{

        private final Metadata metadata;
        private final GroupRequest request;

        UploadCallback(Metadata metadata, GroupRequest request) {
            this.metadata = metadata;
            this.request = request;
        }

        // Sends the same request again after a random delay of up to five seconds
        protected void retryLater(final UploadCallback callback) {
            // new Handler() binds to the calling thread's Looper, so retryLater must run on a
            // thread that has one.
            final Handler customHandler = new Handler();
            // nextInt(5000) returns 0 to 4999, and the +1 shifts this to 1 to 5000 ms, so the
            // retry is never posted with zero delay.
            int delayInMillis = new Random().nextInt(5000) + 1;

            customHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The identical body is resent, so the count does not change across retries.
                    upload(metadata, request, callback);
                }
            }, delayInMillis);
        }

        abstract void onSuccess(String localGroup, String id);

        public abstract void onFailure();
    }

    /**
     * Moshi maps a JSON reply of the form {"data":{"id":...}} onto these classes, and onSuccess
     * reads data.id.
     */
    static class UploadResponse {
        @Json(name = "data")
        UploadData data;

        static class UploadData {
            @Json(name = "id")
            public String id;
        }
    }
}
