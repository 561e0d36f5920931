/*
 * Retrofit callback for an image request answered with an envelope holding a status code and a
 * string. Status 0 passes the returned string to an ImageUploadRunnable posted through
 * App.postToGlobal. Status 1202 shows a dimensions snackbar. Any other status, an unsuccessful
 * HTTP code, a null body or a transport failure shows the generic error toast. Every path except
 * status 0 calls resetImageUploadState on the fragment.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.Toaster;

class CustomProgramFragment$2 implements Callback<API.Envelope<String>> {
    public final CustomProgramFragment fragment;

    public CustomProgramFragment$2(CustomProgramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(Call<API.Envelope<String>> call, Throwable throwable) {
        Toaster.showMessage(R.string.error_api_general_short);
        this.fragment.resetImageUploadState();
    }

    @Override
    public final void onResponse(Call<API.Envelope<String>> call, Response<API.Envelope<String>> response) {
        // A successful HTTP code alone is not enough: a null body falls through to the generic
        // error at the end.
        if (response.isSuccessful() && response.body() != null) {
            if (((API.Envelope)response.body()).status == 0) {
                String imageUrl = (String)((API.Envelope)response.body()).data;
                // This path returns without resetting the upload state; the posted runnable
                // receives this callback and the returned string.
                App.postToGlobal(new ImageUploadRunnable(this, imageUrl, 0));
                return;
            }
            if (((API.Envelope)response.body()).status == 1202) {
                Toaster.showSnackbarText("Image dimensions too small");
                this.fragment.resetImageUploadState();
                return;
            }
            Toaster.showMessage(R.string.error_api_general_short);
            this.fragment.resetImageUploadState();
            return;
        }
        Toaster.showMessage(R.string.error_api_general_short);
        this.fragment.resetImageUploadState();
    }
}
