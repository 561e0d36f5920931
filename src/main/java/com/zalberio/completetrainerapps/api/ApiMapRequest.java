package com.zalberio.completetrainerapps.api;

import com.zalberio.completetrainerapps.App;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.DispatchTask;

/**
 * Loads a map from the API off the main thread (a user's drill scores, say) and hands it to the
 * listener on the main thread through DispatchTask action 1. A failure hands over null.
 */
public class ApiMapRequest implements Runnable {

    public interface Listener {
        void onMapLoaded(Map map);
    }

    public final Call call;
    public final Listener listener;

    public ApiMapRequest(Call call, Listener listener) {
        this.call = call;
        this.listener = listener;
    }

    @Override
    public void run() {
        Map map = null;
        try {
            Response response = call.execute();
            API.Envelope envelope = (API.Envelope) response.body();
            if (response.isSuccessful() && envelope != null && envelope.status == 0) {
                map = (Map) envelope.data;
            }
        } catch (IOException ignored) {
            // map stays null
        }
        App.postToMain(new DispatchTask(1, this, map));
    }
}
