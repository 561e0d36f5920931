package com.zalberio.completetrainerapps.fragments.customtraining;

import android.view.View;

import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;

import unnamed.AppHelper;
import unnamed.CustomProgramManager;

/**
 * The done icon and the save buttons of the custom program form. The text fields go into the form
 * program first (a name is required). A new program is created for the signed-in user, who
 * becomes its creator; saveForm then stores it. Only kind 2 exists.
 */
public final class SaveClickListener implements View.OnClickListener {
    public final CustomProgramFragment fragment;
    public final int kind;

    public SaveClickListener(CustomProgramFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    private static String text(android.widget.EditText field) {
        return field.getText() != null ? field.getText().toString().trim().replaceAll(" +", " ") : "";
    }

    @Override
    public void onClick(View view) {
        CustomProgramFragment f = fragment;
        if (f.imageChooserLayout.getVisibility() == View.VISIBLE) {
            f.hideImageChooser();
        }
        String name = text(f.nameField);
        if (name.isEmpty()) {
            f.nameField.requestFocus();
            f.nameField.setError(f.nameField.getHint());
            return;
        }
        f.formProgram.setName(name);
        f.formProgram.setAltName(text(f.altNameField));
        f.formProgram.setDescription(text(f.descriptionField));
        f.formProgram.setAltDescription(text(f.altDescriptionField));

        if (!CustomProgramManager.isUserReady(f.fragmentId)) {
            return;
        }
        if (f.originalProgram == null) {
            APIUser user = f.app.getSessionState().user;
            CustomProgram program = new CustomProgram();
            String uid;
            do {
                uid = "u" + user.getUID() + "p" + AppHelper.getInstance().generateBase36Id();
            } while (f.programManager.getPrograms().containsKey(uid));
            program.setUID(uid);
            program.setCreator(user.getUID());
            // The new program starts empty, so saveForm copies every field of the form onto it.
            program.setName("");
            f.originalProgram = program;
        }
        f.saveForm();
    }
}
