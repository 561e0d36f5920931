/*
 * Session callback that, when lastErrorCode is nonzero, shows the owning fragment's retry
 * snackbar.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import com.zalberio.completetrainerapps.App;

import unnamed.SessionCallback;

class RetrySyncCallback implements SessionCallback {
  private final CustomTrainingFragment fragment;

  public RetrySyncCallback(CustomTrainingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess() {
    // The session calls back on success and failure alike; lastErrorCode tells them apart.
    int errorCode = App.instance.getSessionState().lastErrorCode;
    if (errorCode != 0) {
      onSyncFailed(errorCode);
    }
  }

  public void onSyncFailed(int errorCode) {
    // Does nothing once the fragment is detached.
    if(fragment.isAdded()) {
      fragment.showErrorWithRetry();
    }
  }
}
