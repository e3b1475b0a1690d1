package com.lanmezo.universal.api;

import com.lanmezo.universal.BuildConfig;
import com.lanmezo.universal.Core;
import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Builds the Retrofit services. The base URL of each environment is the Core setting
 * Core.settings().baseUrl(environment); callbacks run on the main thread, as on Android.
 */
public final class ApiFactory {

    private static final Moshi moshi = new Moshi.Builder().build();
    private static final LoggingInterceptor logging =
            new LoggingInterceptor(BuildConfig.DEBUG ? LoggingInterceptor.Level.BODY : LoggingInterceptor.Level.BASIC);
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

    private ApiFactory() {
    }

    /** The JSON mapper shared by the services and the local stores. */
    public static Moshi create() {
        return moshi;
    }

    public static LoggingInterceptor logging() {
        return logging;
    }

    /**
     * A service for the environment (null means PROD).
     *
     * @throws IllegalStateException when no base URL is set for it
     */
    public static <T> T create(Class<T> service, Environment environment) {
        Environment env = environment == null ? Environment.PROD : environment;
        String baseUrl = Core.settings().baseUrl(env);
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("No base URL set for environment " + env);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .callbackExecutor(command -> Core.mainHandler().post(command))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build();
        return retrofit.create(service);
    }
}
