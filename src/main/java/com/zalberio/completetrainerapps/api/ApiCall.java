package com.zalberio.completetrainerapps.api;

import com.zalberio.completetrainerapps.App;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ActionRunnable;
import unnamed.ApiCallback;

/**
 * Runs one API call off the main thread whose failure needs no handling (a sign-out, say): only a
 * success (status 0) is reported, by invoking the callback on the main thread through
 * ActionRunnable kind 0. The callback may be null.
 */
public class ApiCall implements Runnable {
    public final Call call;
    public final ApiCallback callback;

    public ApiCall(Call call, ApiCallback callback) {
        this.call = call;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Response response = call.execute();
            API.Envelope envelope = (API.Envelope) response.body();
            if (response.isSuccessful() && envelope != null && envelope.status == 0 && callback != null) {
                App.postToMain(new ActionRunnable(0, this));
            }
        } catch (IOException ignored) {
            // Nothing to report
        }
    }
}
