/*
 * Handles the server's reply to removing users from a custom program. It first hides the progress
 * dialog on the current activity. A failed call, a missing body or a non-zero status shows a
 * general error message; otherwise a success toast appears and the listener's onUsersRemoved is
 * posted to the main thread. With no current activity nothing happens.
 */
package unnamed;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RemoveUsersResponseCallback implements Callback<API.Envelope<Object>> {

    public final List users;
    public final CustomProgramManager.removeCustomProgramUsersListener listener;

    public RemoveUsersResponseCallback(CustomProgramManager helper, List users, CustomProgramManager.removeCustomProgramUsersListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call<API.Envelope<Object>> call, Throwable t) {
        CRTActivity activity = App.instance.currentActivity;
        if (activity == null) {
            return;
        }
        activity.showProgressDialog(false, 0, false, null);
        UiDialogs.showMessage(
          activity, R.string.error_title, R.string.error_api_general
        );
    }

    @Override
    public void onResponse(Call<API.Envelope<Object>> call, Response<API.Envelope<Object>> response) {
        final CRTActivity activity = App.instance.currentActivity;
        if (activity == null) {
            return;
        }
        activity.showProgressDialog(false, 0, false, null);
        // Transport success alone is not enough; the envelope status must also be 0.
        if (
                response == null ||
                !response.isSuccessful() ||
                response.body() == null ||
                response.body().status != 0
        ) {
            UiDialogs.showMessage(
              activity, R.string.error_title, R.string.error_api_general
            );
            return;
        }

        Toaster.showMessage(R.string.removing_user_success);
        if (listener != null) {
            // Posted rather than called directly, so the listener runs on the main thread.
            App.postToMain(listener::onUsersRemoved);
        }
    }
}
