/*
 * Collects the UIDs of the users picked in a multi-choice dialog and hands them, with the program
 * UID and listener, to the manager's removeUsers call.
 */
package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the indices chosen in the dialog into user UIDs by position in users, which matches the
 * item order.
 */
class RemoveUsersSelectionCallback implements AlertDialogBuilder.MultiChoiceCallback {
    public final CustomProgramManager helper;
    public final List users;
    public final String programUID;
    public final CustomProgramManager.removeCustomProgramUsersListener listener;

    public RemoveUsersSelectionCallback(CustomProgramManager helper, List users, String programUID, CustomProgramManager.removeCustomProgramUsersListener listener) {
        this.helper = helper;
        this.users = users;
        this.programUID = programUID;
        this.listener = listener;
    }

    @Override
    public void onSelection(Integer[] which) {
        List<String> userUIDs = new ArrayList<String>();
        // With nothing selected no request is sent.
        if (which.length > 0) {
            for (int i = 0; i < which.length; i++) {
                // Each index must lie within users and point at a CustomProgramSimpleUser, or get
                // or the cast throws; picks 0 and 2 send the first and third users' UIDs.
                userUIDs.add(
                    "" + ((CustomProgramSimpleUser)users.get(which[i].intValue())).userUID
                );
            }

            // With no current activity the selection is dropped and the listener is not called.
            if (App.instance.currentActivity != null) {
                helper.removeUsers(programUID, userUIDs, listener);
            }
        }
    }
}
