package com.zalberio.completetrainerapps.api;

import com.zalberio.completetrainerapps.App;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.DispatchTask;

/**
 * Loads a list from the API off the main thread (a leaderboard, say) and hands it to the listener
 * on the main thread through DispatchTask action 0. A failure hands over null.
 */
public class ApiListRequest implements Runnable {

    public interface Listener {
        void onListLoaded(List list);
    }

    public final Call call;
    public final Listener listener;

    public ApiListRequest(Call call, Listener listener) {
        this.call = call;
        this.listener = listener;
    }

    @Override
    public void run() {
        List list = null;
        try {
            Response response = call.execute();
            API.Envelope envelope = (API.Envelope) response.body();
            if (response.isSuccessful() && envelope != null && envelope.status == 0) {
                list = (List) envelope.data;
            }
        } catch (IOException ignored) {
            // list stays null
        }
        App.postToMain(new DispatchTask(0, this, list));
    }
}
