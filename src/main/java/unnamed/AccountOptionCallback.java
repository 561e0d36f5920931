/*
 * Chooses one of three account actions by kind and builds the matching dialog on the fragment's
 * activity. The dialog's answer goes to a callback object bound to the same fragment, so this
 * runnable only builds and shows the prompt.
 */
package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.AccountCallbacks;
import com.zalberio.completetrainerapps.fragments.MyAccountFragment;

/**
 * An item of the account screen's options list.
 * <p>
 * kind:
 *   0 — asks for a new user name (AccountCallbacks sends it)
 *   1 — asks whether to leave the school
 *   other — asks whether to delete the account
 */
public final class AccountOptionCallback implements Runnable {
    public final MyAccountFragment fragment;
    public final int kind;

    public AccountOptionCallback(MyAccountFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity);
                builder.title(R.string.dialog_rename);
                // The input starts with the name now shown in the account screen's user name
                // field, so the user edits the current name instead of typing it again.
                builder.input(fragment.userNameField.getText(), new AccountCallbacks(fragment, 0));
                builder.positiveText(R.string.dialog_rename);
                builder.negativeText(R.string.dialog_cancel);
                builder.show();
                break;
            }
            case 1:
                UiDialogs.showConfirmation(fragment.activity, 0,
                        R.string.school_leave_confirm,
                        R.string.dialog_leave,
                        R.string.dialog_cancel,
                        new AccountCallbacks(fragment, 1), null);
                break;
            // Every kind other than 0 or 1 lands here, so an unexpected kind asks about deleting
            // the account rather than doing nothing.
            default:
                UiDialogs.showConfirmation(fragment.activity, 0,
                        R.string.my_account_delete_confirm,
                        R.string.dialog_delete,
                        R.string.dialog_cancel,
                        new DeleteAccountCallback(fragment), null);
                break;
        }
    }
}
