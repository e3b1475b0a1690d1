/*
 * OkHttp interceptor that logs each call at one level. NONE passes the call straight through.
 * BASIC logs the request line and the status line with the elapsed time. BODY also logs the
 * request body and up to 64 KiB of the reply body. Transport failures are logged and then
 * rethrown.
 */
package com.lanmezo.universal.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.camera.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/** Logs the API traffic: nothing, the request and status lines, or those with the bodies. */
public final class LoggingInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC,
        BODY
    }

    private static final long MAX_BODY = 64 * 1024;
    private static final Logger logger = Logger.get("UNIVERSAL_API");

    private volatile Level level;

    LoggingInterceptor(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The level is read once into a local, so one request is logged at one level throughout.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.info("--> " + request.method() + " " + request.url());
        RequestBody body = request.body();
        if (level == Level.BODY && body != null) {
            Buffer buffer = new Buffer();
            // The body is written into a local buffer so it can be read as UTF-8 text.
            body.writeTo(buffer);
            logger.info(buffer.readString(StandardCharsets.UTF_8));
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.info("<-- HTTP FAILED: " + e);
            // Rethrown so the caller still sees the failure.
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        logger.info("<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + tookMs + "ms)");
        if (level == Level.BODY && response.body() != null) {
            // peekBody reads a copy of at most MAX_BODY bytes and leaves the body itself for the
            // converter to read.
            logger.info(response.peekBody(MAX_BODY).string());
        }
        return response;
    }
}
