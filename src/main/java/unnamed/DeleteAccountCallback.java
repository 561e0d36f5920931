package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.AccountCallbacks;
import com.zalberio.completetrainerapps.fragments.MyAccountFragment;

/**
 * First confirmation of the account deletion: a second one is asked, and only that one deletes
 * (AccountCallbacks).
 */
public final class DeleteAccountCallback implements ClickableCallback {
    public final MyAccountFragment fragment;

    public DeleteAccountCallback(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AppDialog dialog) {
        UiDialogs.showConfirmation(fragment.activity, R.string.dialog_delete,
                R.string.my_account_delete_confirm,
                R.string.dialog_delete,
                R.string.dialog_cancel,
                new AccountCallbacks(fragment, 0), null);
    }
}
