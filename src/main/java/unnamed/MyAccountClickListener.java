/*
 * Click listener for the account screen. The kind fixed at construction selects the action: an
 * info dialog, leave-school and delete-account confirmations, logout with a return to the main
 * screen, an account options dialog, a feedback email, going back, a buy dialog, or toggling the
 * settings switch.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.fragments.AccountCallbacks;
import com.zalberio.completetrainerapps.fragments.MyAccountFragment;

public final class MyAccountClickListener implements View.OnClickListener {


	public final MyAccountFragment fragment;
	public final int kind;



	public MyAccountClickListener(MyAccountFragment fragment, int kind) {


		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {

		switch (kind) {
			case 0:

				UiDialogs.showInfoDialog(fragment.activity);

				break;
			case 1:

				UiDialogs.showConfirmation(fragment.activity, 0,
						R.string.school_leave_confirm,
						R.string.dialog_leave,
						R.string.dialog_cancel,
						new AccountCallbacks(fragment,1), null);


				break;
			case 2:

				// Logout runs on its own thread while navigation pops to main at once, without
				// waiting for it.
				new LogoutThread().start();

				NavigationManager.getInstance().popToMain(fragment.fragmentId);

				break;
			case 3:

				UiDialogs.showConfirmation(fragment.activity, 0,
						R.string.my_account_delete_confirm,
						R.string.dialog_delete,
						R.string.dialog_cancel,
						new DeleteAccountCallback(fragment), null);

				break;
			case 4:

				OptionDialogs.show(fragment.activity,
						new AccountOptionCallback(fragment, 0),
						new AccountOptionCallback(fragment,1),
						new AccountOptionCallback(fragment,2));
				break;
			case 5:
				String accountProblemErrorMessage = "";



				// uid stays 0 when the session has no user, so the message then reads "Account
				// problem (uid: 0)".
				int uid = 0;

				// Try to get the user uid
				APIUser user = fragment.session.user;
				if (user != null) {
					uid = user.getUID();
				}

				// Send the account problem message
				accountProblemErrorMessage += "Account problem (uid: " + uid + ")";
				AppHelper.sendFeedbackEmail(fragment.activity,
						accountProblemErrorMessage);

				break;
			case 6:
				fragment.goBack();
				break;

			// Kinds 6 and 7 both go back.
			case 7:
				fragment.goBack();
				break;
			case 8:
				UiDialogs.showBuyDialog(fragment.activity, R.string.dialog_full_version_title, 0);
				break;
			default:

				// Any kind outside 0 to 8 flips the switch's checked state.
				SwitchCompat settingSwitch = fragment.settingSwitch;
				settingSwitch.setChecked(!settingSwitch.isChecked());

				break;
		}
	}

}
