/*
 * Callback interface for fetching a pincode: success carries the request result and the code, read
 * through getCode(), and failure carries a result only when a request was actually made.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;

/** Told the outcome of fetching a pincode. */
public interface PincodeCallback {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        public final ApiResult.Factory result;
        private final Code code;

        public Success(ApiResult.Factory result, Code code) {
            this.result = result;
            this.code = code;
        }

        public Code getCode() {
            return code;
        }
    }

    class Failure {
        /** Null when no request was made. */
        public final ApiResult.Factory result;

        /**
         * Used for a failure before any request, so result is null and callers must check it.
         */
        public Failure() {
            this(null);
        }

        public Failure(ApiResult.Factory result) {
            this.result = result;
        }
    }
}
