package com.lanmezo.universal.quality;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.api.ApiFactory;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.api.Payloads;
import com.squareup.moshi.Json;

import net.midanex.sdk.camera.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Sends a QoS report to the default environment's backend (PROD when none is set).
 */
public final class QualityUploader {

    private static final Logger LOG = Logger.get("QualityUploader");

    private QualityUploader() {
    }

    public interface Callback {
        void onFailure();

        /**
         * @param message the backend's message about the report; null when it gave none
         */
        void onResponse(String message);
    }

    interface QualityApi {
        @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
        @POST("v2/qos-reports")
        Call<Reply> send(@Body Payloads.ApiResponse<QualityOfService> report);
    }

    /**
     * Posts {"data": report}. A 2xx reply with a body gives onResponse with its
     * data.attributes.message; anything else, including a transport error or a missing base URL,
     * gives onFailure. Callbacks run on the main thread.
     */
    public static void upload(QualityOfService report, final Callback callback) {
        final Environment defaultEnvironment = Core.settings().defaultEnvironment().get();
        final Environment environment = defaultEnvironment != null ? defaultEnvironment : Environment.PROD;
        final QualityApi api;
        try {
            api = ApiFactory.create(QualityApi.class, environment);
        } catch (IllegalStateException e) {
            LOG.error("upload()", e);
            Core.mainHandler().post(callback::onFailure);
            return;
        }
        api.send(Payloads.of(report)).enqueue(new retrofit2.Callback<Reply>() {
            @Override
            public void onResponse(Call<Reply> call, Response<Reply> response) {
                final Reply reply = response.body();
                if (response.isSuccessful() && reply != null) {
                    callback.onResponse(reply.message());
                } else {
                    LOG.error("upload() " + response.code() + " " + response.message());
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<Reply> call, Throwable t) {
                LOG.error("upload()", t);
                callback.onFailure();
            }
        });
    }

    /**
     * {"data":{"attributes":{"message":…}}}
     */
    static class Reply {
        @Json(name = "data")
        Data data;

        String message() {
            return data != null && data.attributes != null ? data.attributes.message : null;
        }

        static class Data {
            @Json(name = "attributes")
            Attributes attributes;
        }

        static class Attributes {
            @Json(name = "message")
            String message;
        }
    }
}
