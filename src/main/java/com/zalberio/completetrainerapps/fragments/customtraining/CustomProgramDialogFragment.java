/*
 * Full-screen dialog base that, each time its view is created, loads the app's session state and
 * auxiliary state into two public fields before the base class builds the view.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completetrainerapps.fragments.FullScreenDialogFragment;

import unnamed.CustomProgramManager;
import unnamed.UserSession;

public class CustomProgramDialogFragment extends FullScreenDialogFragment {
   public UserSession customProgram;
   public CustomProgramManager programSettings;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.customProgram = this.app.getSessionState();
      this.programSettings = this.app.getAuxState(true);
      // Because the fields are assigned first, any code the base class runs while creating the
      // view can already read both of them.
      return super.onCreateView(inflater, container, savedInstanceState);
   }
}
