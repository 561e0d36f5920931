package com.zalberio.completerhythmtrainer.fragments;

import com.zalberio.completerhythmtrainer.SyncManager;

/**
 * Only failures matter here. While the fragment is attached, a failure offers a retry dialog;
 * success does nothing.
 */
class RetrySyncCallback implements SyncManager.SyncCallback {
  private final CustomTrainingFragment fragment;

  public RetrySyncCallback(CustomTrainingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSyncFinished() {
  }

  @Override
  public void onSyncFailed(int errorCode) {
    if(fragment.isAttached()) {
      fragment.showErrorWithRetry();
    }
  }
}
