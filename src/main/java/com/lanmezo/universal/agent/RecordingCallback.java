package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;

/** Told the outcome of creating a recording. */
public interface RecordingCallback {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        public final ApiResult.Factory result;
        /** The recording as the backend created it, with its id. */
        public final Recording recording;

        public Success(ApiResult.Factory result, Recording recording) {
            this.result = result;
            this.recording = recording;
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
