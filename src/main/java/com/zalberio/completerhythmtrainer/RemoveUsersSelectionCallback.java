package com.zalberio.completerhythmtrainer;

import java.util.ArrayList;
import java.util.List;

import dialogs.Dialog;

/**
 * Turns the indices chosen in the dialog into user UIDs by position in users, which matches the
 * item order.
 */
class RemoveUsersSelectionCallback implements Dialog.MultiChoiceCallback {
    public final CustomProgramHelper helper;
    public final List users;
    public final String programUID;
    public final CustomProgramHelper.removeCustomProgramUsersListener listener;

    public RemoveUsersSelectionCallback(CustomProgramHelper helper, List users, String programUID, CustomProgramHelper.removeCustomProgramUsersListener listener) {
        this.helper = helper;
        this.users = users;
        this.programUID = programUID;
        this.listener = listener;
    }

    @Override
    public boolean onSelection(Dialog dialog, Integer[] which, CharSequence[] text) {
        List<String> userUIDs = new ArrayList<String>();
        // With nothing selected no request is sent.
        if (which.length > 0) {
            for (int i = 0; i < which.length; i++) {
                userUIDs.add(
                    "" + ((CustomProgramSimpleUser)users.get(which[i].intValue())).userUID
                );
            }

            if (App.instance.mainActivity != null) {
                helper.removeUsers(programUID, userUIDs, listener);
            }
        }
        return true;
    }
}
