package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.ApiResult;

/** Told the outcome of asking the backend to save a recording. */
public interface SaveCallback {

    void onSuccess(Success success);

    void onFailure(Failure failure);

    class Success {
        public final ApiResult.Factory result;
        /** The recording that was sent. */
        public final Recording recording;

        public Success(ApiResult.Factory result, Recording recording) {
            this.result = result;
            this.recording = recording;
        }
    }

    class Failure {
        /** Null when no request was made. */
        public final ApiResult.Factory result;
        public final Recording recording;

        public Failure(Recording recording) {
            this(null, recording);
        }

        public Failure(ApiResult.Factory result, Recording recording) {
            this.result = result;
            this.recording = recording;
        }
    }
}
