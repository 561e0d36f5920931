package unnamed;

import android.text.Editable;
import android.text.TextUtils;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;

/**
 * Name entered in FreePracticeFragment's "save configuration" dialog (kind 4): the screen's
 * configuration is saved under that name. Keeping the name of the configuration last saved or
 * loaded, or giving the name of another saved one, overwrites that configuration; a new name adds
 * one to the "saved_free_practice_uids" list.
 */
public final class DialogInputCallback implements ChapterNameListener {
    public final FreePracticeFragment fragment;
    /**
     * The name the dialog was opened with, and the uid of the configuration it belongs to.
     */
    public final String prefilledName;
    public final String lastUid;
    public final int kind;

    public DialogInputCallback(FreePracticeFragment fragment, String prefilledName, String lastUid, int kind) {
        this.fragment = fragment;
        this.prefilledName = prefilledName;
        this.lastUid = lastUid;
        this.kind = kind;
    }

    @Override
    public final void onChapterNameEdited(Editable input) {
        final String name = input.toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        String uids = FreePracticeFragment.removeEmptyUids(App.getStringPreference("saved_free_practice_uids", ""));
        String uid = null;
        if (!TextUtils.isEmpty(lastUid) && name.equals(prefilledName)) {
            uid = lastUid;
        } else if (!TextUtils.isEmpty(uids)) {
            for (String savedUid : uids.split(",")) {
                if (name.equals(App.getStringPreference("free_practice_" + savedUid + "_name", null))) {
                    uid = savedUid;
                    break;
                }
            }
        }
        if (uid == null) {
            uid = AppHelper.getInstance().generateBase36Id();
            App.putString2("saved_free_practice_uids", TextUtils.isEmpty(uids) ? uid : uids + "," + uid);
        }
        App.putString2("free_practice_" + uid + "_name", name);
        App.putString2("last_saved_or_loaded_free_practice", uid);
        // A copy is written in the background, so later edits do not change what is saved.
        final String savedUid = uid;
        final StaffModel configuration = fragment.configuration.clone();
        EventBus.getInstance().execute("FreePracticeFragment.saveConfiguration", new Runnable() {
            @Override
            public void run() {
                FreePracticeFragment.savePreferences(savedUid + "_", configuration);
            }
        });
        Toaster.showMessage(R.string.free_practice_configuration_saved);
    }
}
