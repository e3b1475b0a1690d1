/*
 * Callback interface for fetching a usecase: success holds the request result and the usecase, and
 * failure holds a result that is null when no request was made.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;

/** Told the outcome of fetching a usecase. */
public interface UsecaseCallback {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        public final ApiResult.Factory result;
        public final Usecase usecase;

        public Success(ApiResult.Factory result, Usecase usecase) {
            this.result = result;
            this.usecase = usecase;
        }
    }

    class Failure {
        /** Null when no request was made. */
        public final ApiResult.Factory result;

        /**
         * For a failure before any request; result stays null, so callers must check it.
         */
        public Failure() {
            this(null);
        }

        public Failure(ApiResult.Factory result) {
            this.result = result;
        }
    }
}
