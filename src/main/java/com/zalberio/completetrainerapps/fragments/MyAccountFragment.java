/*
 * The account screen: it wires its buttons to MyAccountClickListener kinds, keeps the auto sync
 * switch in step with SyncTask and the stored "autoCloudSync" value, and fills the user's name,
 * school and avatar from the session. Three worker threads (rename, leave school, delete account)
 * each read session.user and call the API synchronously with the user's UID and secret. On an
 * envelope with status 0 they post the follow-up to the main thread; a failed response or an
 * IOException posts showError instead. session is set in onContentCreated, so neither the threads
 * nor refreshAccountViews may run before it.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.APIUser;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

import unnamed.ImageLoader;
import unnamed.LogoutThread;
import unnamed.MyAccountClickListener;
import unnamed.NavigationManager;
import unnamed.SyncTask;
import unnamed.Toaster;
import unnamed.UserSession;

/**
 * The account screen: the user's name, avatar and school, the automatic cloud sync setting, and the
 * account actions (rename, leave the school, sign out, delete). Button kinds are those of
 * MyAccountClickListener.
 */
public class MyAccountFragment extends FullScreenDialogFragment {

    /**
     * Taken from the app in onContentCreated and read by every thread, so each thread sees the
     * user current at the moment it runs.
     */
    public UserSession session;
    public TextView userNameField;
    public SwitchCompat settingSwitch;

    @Override
    public View createOverlayView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_account, parent, false);
    }

    @Override
    public void onContentCreated(Bundle savedInstanceState) {
        session = app.getSessionState();
        userNameField = rootView.findViewById(R.id.username);
        settingSwitch = rootView.findViewById(R.id.auto_sync_switch);
        // Kinds 0 to 6, 8 and 9 are bound here; no view gets kind 7.
        rootView.findViewById(R.id.info_button).setOnClickListener(new MyAccountClickListener(this, 0));
        rootView.findViewById(R.id.leave_school_button).setOnClickListener(new MyAccountClickListener(this, 1));
        rootView.findViewById(R.id.logout_button).setOnClickListener(new MyAccountClickListener(this, 2));
        rootView.findViewById(R.id.delete_account_button).setOnClickListener(new MyAccountClickListener(this, 3));
        rootView.findViewById(R.id.options_button).setOnClickListener(new MyAccountClickListener(this, 4));
        rootView.findViewById(R.id.account_problem_button).setOnClickListener(new MyAccountClickListener(this, 5));
        rootView.findViewById(R.id.back_button).setOnClickListener(new MyAccountClickListener(this, 6));
        rootView.findViewById(R.id.full_version_button).setOnClickListener(new MyAccountClickListener(this, 8));
        rootView.findViewById(R.id.auto_sync_layout).setOnClickListener(new MyAccountClickListener(this, 9));
        // The switch is checked before its listener is attached, so this initial value is not
        // written back to the preference.
        settingSwitch.setChecked(SyncTask.getInstance().autoSyncEnabled);
        settingSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            // Both the live SyncTask flag and the stored value change together, so they never
            // disagree after a toggle.
            SyncTask.getInstance().autoSyncEnabled = isChecked;
            App.putBoolean("autoCloudSync", isChecked);
        });
        // With no signed-in user, this closes the screen right after it is built.
        refreshAccountViews();
    }

    /**
     * Shows the signed-in user; without one the screen closes.
     */
    public void refreshAccountViews() {
        APIUser user = session.user;
        if (user == null) {
            goBack();
            return;
        }
        userNameField.setText(user.getName());
        TextView schoolName = rootView.findViewById(R.id.school_name);
        // The school row needs both a student and a non-empty school name; a non-student with a
        // school name gets an empty, hidden row.
        boolean inSchool = user.isAStudent() && !TextUtils.isEmpty(user.getSchoolName());
        schoolName.setText(inSchool ? user.getSchoolName() : "");
        rootView.findViewById(R.id.school_layout).setVisibility(inSchool ? View.VISIBLE : View.GONE);
        ImageView avatar = rootView.findViewById(R.id.avatar_image);
        // A null or empty URL shows the no_avatar placeholder, since TextUtils.isEmpty covers
        // both.
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            ImageLoader.loadImage(user.getAvatarUrl(), avatar);
        } else {
            avatar.setImageResource(R.drawable.no_avatar);
        }
    }

    public void goBack() {
        NavigationManager.getInstance().goBackOne(fragmentId);
    }

    private void showError() {
        // Called from worker threads, so the dialog and toast are handled on the main thread;
        // activity is null-checked because the fragment may have been detached by then.
        App.postToMain(() -> {
            if (activity != null) {
                activity.dismissProgressDialog();
            }
            Toaster.showMessage(R.string.error_api_general_short);
        });
    }

    /**
     * Sends the new user name; the screen shows it once the server took it.
     */
    public class OnUserNameEditedThread extends Thread {
        public final MyAccountFragment fragment = MyAccountFragment.this;
        public final String newName;

        public OnUserNameEditedThread(Editable newName) {
            super("OnUserNameEdited");
            // A null edit becomes "", which run treats as nothing to send. The name is trimmed
            // first and then cut to NAME_MAXIMUM_LENGTH, so a name two characters over the limit
            // loses its last two.
            String name = newName != null ? newName.toString().trim() : "";
            this.newName = name.length() > APIUser.NAME_MAXIMUM_LENGTH ? name.substring(0, APIUser.NAME_MAXIMUM_LENGTH) : name;
        }

        @Override
        public void run() {
            APIUser user = session.user;
            // Nothing is sent and no error is shown when there is no user or the name is empty.
            if (user == null || newName.isEmpty()) {
                return;
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("name", newName);
            try {
                // execute() blocks until the server answers, which is why this runs on its own
                // thread.
                Response<API.Envelope<APIUser>> response = session.api.updateAccount(data, user.getUID(), user.getSecret()).execute();
                // Success needs all four checks: an HTTP success, a body, status 0 and data.
                // Anything else falls through to showError.
                if (response.isSuccessful() && response.body() != null && response.body().status == 0
                        && response.body().data != null) {
                    final APIUser updated = response.body().data;
                    App.postToMain(() -> {
                        // The session gets the server's copy of the user, not the locally typed
                        // name, before the screen is updated with it.
                        session.setUser(updated);
                        new FragmentUpdateRunnable(1, this, updated.getName()).run();
                    });
                    return;
                }
            } catch (IOException ignored) {
                // Reported below
            }
            showError();
        }
    }

    /**
     * Leaves the student's school.
     */
    public class LeaveSchoolThread extends Thread {

        public LeaveSchoolThread() {
            super("LeaveSchool");
        }

        @Override
        public void run() {
            APIUser user = session.user;
            if (user == null) {
                return;
            }
            try {
                // Same pattern as the rename: a blocking call, then the main thread gets the
                // updated user.
                Response<API.Envelope<APIUser>> response = session.api.leaveSchool(user.getUID(), user.getSecret()).execute();
                if (response.isSuccessful() && response.body() != null && response.body().status == 0
                        && response.body().data != null) {
                    final APIUser updated = response.body().data;
                    App.postToMain(() -> {
                        session.setUser(updated);
                        session.refresh(9, null);
                        // The response may arrive after the screen has closed, so the views are
                        // redrawn only while the fragment is active.
                        if (isActive()) {
                            refreshAccountViews();
                        }
                    });
                    return;
                }
            } catch (IOException ignored) {
                // Reported below
            }
            showError();
        }
    }

    /**
     * Deletes the account once both confirmations were given, then signs out on this device.
     */
    public class ReallyReallyDeleteAccountThread extends Thread {

        public ReallyReallyDeleteAccountThread() {
            super("DeleteAccount");
        }

        @Override
        public void run() {
            APIUser user = session.user;
            if (user == null) {
                return;
            }
            try {
                Response<API.Envelope<Object>> response = session.api.deleteAccount(user.getUID(), user.getSecret()).execute();
                // Deletion returns no user, so only the status is checked, not the data.
                if (response.isSuccessful() && response.body() != null && response.body().status == 0) {
                    App.postToMain(() -> {
                        // The device is signed out before navigation, so the main screen is shown
                        // without the deleted account.
                        LogoutThread.signOutOnDevice();
                        NavigationManager.getInstance().popToMain(fragmentId);
                    });
                    return;
                }
            } catch (IOException ignored) {
                // Reported below
            }
            // Reached on a failed response or an IOException; a missing user returned earlier
            // without any message.
            showError();
        }
    }
}
