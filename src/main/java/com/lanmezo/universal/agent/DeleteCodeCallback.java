/*
 * Callback interface for deleting a pincode: onSuccess gets the request result and the code, and
 * onFailure gets only the code, with no request result.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;

/** Told the outcome of deleting a pincode. */
public interface DeleteCodeCallback {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        /**
         * Outcome of the delete request; its getCode() gives the HTTP status, or -1 when no
         * response came.
         */
        public final ApiResult.Factory result;
        /** The code, marked deleted. */
        public final Code code;

        public Success(ApiResult.Factory result, Code code) {
            this.result = result;
            this.code = code;
        }
    }

    class Failure {
        public final Code code;

        public Failure(Code code) {
            this.code = code;
        }
    }
}
