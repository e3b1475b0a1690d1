/*
 * Callbacks for a push token update: onSuccess gets the API result factory and a token, and
 * onFailure gets a result factory, which the no-argument constructor leaves null.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;

/** Told the outcome of a push token update. */
public interface AgentListener {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        public final ApiResult.Factory result;
        public final String fcmToken;

        public Success(ApiResult.Factory result, String fcmToken) {
            this.result = result;
            this.fcmToken = fcmToken;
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
