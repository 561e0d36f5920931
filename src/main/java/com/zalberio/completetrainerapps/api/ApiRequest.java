package com.zalberio.completetrainerapps.api;

import com.zalberio.completetrainerapps.App;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ActionRunnable;
import unnamed.ApiCallback;
import unnamed.DispatchTask;

/**
 * Runs one API call off the main thread. On success (status 0) the callback is invoked on the main
 * thread through ActionRunnable kind 1; any failure reaches its onFailure through DispatchTask
 * action 2, with the reason.
 */
public class ApiRequest implements Runnable {
    public final Call call;
    public final ApiCallback callback;
    public Object result;

    public ApiRequest(Call call, ApiCallback callback) {
        this.call = call;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Response response = call.execute();
            API.Envelope envelope = (API.Envelope) response.body();
            if (!response.isSuccessful() || envelope == null) {
                App.postToMain(new DispatchTask(2, this, "HTTP " + response.code()));
                return;
            }
            if (envelope.status != 0) {
                App.postToMain(new DispatchTask(2, this, "Status " + envelope.status));
                return;
            }
            result = envelope.data;
            App.postToMain(new ActionRunnable(1, this));
        } catch (IOException e) {
            App.postToMain(new DispatchTask(2, this, e.toString()));
        }
    }
}
