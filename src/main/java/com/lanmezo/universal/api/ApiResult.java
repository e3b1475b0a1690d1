/*
 * Captures the outcome of one request as a small immutable value for the agent callbacks. Every
 * builder goes through of, which reads the request line from the call, the status and message from
 * the response, and keeps the error. ofFailure and ofSuccess pull the existing result out of a
 * push-token callback and fall back to an empty value.
 */
package com.lanmezo.universal.api;

import com.lanmezo.universal.agent.FcmUpdateCallback;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The outcome of one request as handed to the agent callbacks. The value type is the nested
 * Factory, which also builds it.
 */
public final class ApiResult {

    private ApiResult() {
    }

    /**
     * The fields are final and set once; request, message and error may each be null.
     */
    public static final class Factory {
        private final String request;
        private final int code;
        private final String message;
        private final Throwable error;

        private Factory(String request, int code, String message, Throwable error) {
            this.request = request;
            this.code = code;
            this.message = message;
            this.error = error;
        }

        public static Factory ofResponse(Call<?> call, Response<?> response) {
            return of(call, response, null);
        }

        public static Factory ofError(Call<?> call, Throwable error) {
            return of(call, null, error);
        }

        /** Any argument may be null; without a response the code is -1. */
        public static Factory of(Call<?> call, Response<?> response, Throwable error) {
            // Example: a GET whose reply is 404 Not Found gives request "GET <url>", code 404 and
            // message "Not Found"; a network error with no response gives code -1 and a null
            // message.
            return new Factory(describe(call),
                    response == null ? -1 : response.code(),
                    response == null ? null : response.message(),
                    error);
        }

        public static Factory ofFailure(FcmUpdateCallback.Failure failure) {
            // Never returns null: a missing failure or result becomes an empty value with no
            // request, code -1 and no error.
            return failure == null || failure.result == null ? of(null, null, null) : failure.result;
        }

        public static Factory ofSuccess(FcmUpdateCallback.Success success) {
            return success == null || success.result == null ? of(null, null, null) : success.result;
        }

        /** The HTTP status, or -1 when no response came. */
        public int getCode() {
            return code;
        }

        private static String describe(Call<?> call) {
            if (call == null) {
                return null;
            }
            // If building the request throws at runtime, the description is null instead of the
            // exception reaching the caller.
            try {
                Request request = call.request();
                return request.method() + " " + request.url();
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            // The error is appended only when present, e.g. "ApiResult{GET u [-1 null]
            // java.io.IOException}".
            return "ApiResult{" + request + " [" + code + " " + message + "]"
                    + (error == null ? "" : " " + error) + '}';
        }
    }
}
