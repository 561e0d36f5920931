package com.zalberio.completerhythmtrainer;

import java.util.List;

import network.ApiCallback;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles the remove-users reply. The helper argument is not kept, and users holds the UIDs that
 * were sent.
 */
class RemoveUsersResponseCallback implements ApiCallback<API.Envelope<Object>> {

    public final List users;
    public final CustomProgramHelper.removeCustomProgramUsersListener listener;

    public RemoveUsersResponseCallback(CustomProgramHelper helper, List users, CustomProgramHelper.removeCustomProgramUsersListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call<API.Envelope<Object>> call, Throwable t) {
        MainActivity  activity = App.instance.mainActivity;
        if (activity == null) {
            return;
        }
        activity.showProgress(false, 0, false);
        AppUtils.showDialog(
          activity, R.string.error_title, R.string.error_api_general,
          0, true, null
        );
    }

    @Override
    public void onResponse(Call<API.Envelope<Object>> call, Response<API.Envelope<Object>> response) {
        final MainActivity activity = App.instance.mainActivity;
        if (activity == null) {
            return;
        }
        activity.showProgress(false, 0, false);
        // A transport failure, non-2xx reply, missing body or nonzero status shows the general
        // error, and the listener is not called.
        if (
                response == null ||
                !response.isSuccessful() ||
                response.body() == null ||
                response.body().status != 0
        ) {
            AppUtils.showDialog(
              activity, R.string.error_title, R.string.error_api_general,
              0, true, null
            );
            return;
        }

        AppUtils.showToast(R.string.removing_user_success);
        if (listener != null) {
            // The listener runs on the UI thread, only after a successful reply.
            App.runOnUiThread(listener::onUsersRemoved);
        }
    }
}
