/*
 * Callback interface for a registration: success gives the request result and the registered
 * Agent; failure gives the request result and, unlike the other failures, has no no-argument
 * constructor.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;

/** Told the outcome of a registration. */
public interface RegistrationCallback {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        public final ApiResult.Factory result;
        public final Agent agent;

        public Success(ApiResult.Factory result, Agent agent) {
            this.result = result;
            this.agent = agent;
        }
    }

    class Failure {
        public final ApiResult.Factory result;

        public Failure(ApiResult.Factory result) {
            this.result = result;
        }
    }
}
