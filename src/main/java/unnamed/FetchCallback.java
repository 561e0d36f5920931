/*
 * Retrofit callback for one fetch of a custom program. Both outcomes first hide the progress
 * dialog on the current activity. Only the success path changes the manager's stored programs, and
 * it tells the waiting caller through a task posted to the main thread.
 */
package unnamed;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.CustomProgram;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer of CustomProgramManager.fetchProgram: the program is stored (added when new) and the
 * waiting screen reloads; a failure shows the general error. The progress dialog goes either way.
 */
public final class FetchCallback implements Callback<API.Envelope<CustomProgram>> {
    public final CustomProgramManager manager;
    public final String programId;
    public final ProgramCallback programCallback;

    public FetchCallback(CustomProgramManager manager, String programId, ProgramCallback programCallback) {
        this.manager = manager;
        this.programId = programId;
        this.programCallback = programCallback;
    }

    @Override
    public void onResponse(Call<API.Envelope<CustomProgram>> call, Response<API.Envelope<CustomProgram>> response) {
        // currentActivity can be null when no activity is on screen, so the dialog is hidden only
        // when one exists.
        CRTActivity activity = App.instance.currentActivity;
        if (activity != null) {
            activity.showProgressDialog(false, 0, false, null);
        }
        // A response counts only when the HTTP call succeeded and the body has status 0 and
        // carries data. Any other result stops here with the short general error and stores
        // nothing.
        if (!response.isSuccessful() || response.body() == null || response.body().status != 0
                || response.body().data == null) {
            Toaster.showMessage(R.string.error_api_general_short);
            return;
        }
        CustomProgram program = response.body().data;
        // The put replaces an earlier copy of the same program. The id check below keeps a
        // refetched program from being listed twice.
        manager.getPrograms().put(programId, program);
        if (!manager.getProgramIds().contains(programId)) {
            manager.getProgramIds().add(programId);
        }
        // The synced version is taken from the fetched program itself, so it matches what was just
        // stored.
        CustomProgramManager.setSyncedVersion(programId, program.getVersion());
        manager.runInBackground(programId, true, false);
        // With no callback, the program is still stored and processed; only the notification is
        // skipped.
        if (programCallback != null) {
            App.postToMain(new ActionRunnable(18, programCallback));
        }
    }

    @Override
    public void onFailure(Call<API.Envelope<CustomProgram>> call, Throwable t) {
        CRTActivity activity = App.instance.currentActivity;
        if (activity != null) {
            activity.showProgressDialog(false, 0, false, null);
        }
        Toaster.showMessage(R.string.error_api_general_short);
    }
}
