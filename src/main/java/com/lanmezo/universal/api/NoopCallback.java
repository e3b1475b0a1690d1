package com.lanmezo.universal.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** For fire-and-forget requests: the outcome is only logged by the API logging. */
public class NoopCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
