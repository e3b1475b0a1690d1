package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;
import com.lanmezo.universal.api.Payloads;

/** Told the outcome of sending the push token to the backend. */
public interface FcmUpdateCallback {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        public final ApiResult.Factory result;
        private final Payloads.ApiResponse<Identity> response;

        public Success(ApiResult.Factory result, Payloads.ApiResponse<Identity> response) {
            this.result = result;
            this.response = response;
        }

        /** The identity the backend replied with. */
        public Payloads.ApiResponse<Identity> getResponse() {
            return response;
        }
    }

    class Failure {
        /** Null when no request was made. */
        public final ApiResult.Factory result;

        public Failure() {
            this(null);
        }

        public Failure(ApiResult.Factory result) {
            this.result = result;
        }
    }
}
