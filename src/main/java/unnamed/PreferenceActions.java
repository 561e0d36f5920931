/*
 * Shows reset confirmation dialogs for preference clicks and builds the summary text of the
 * language list preference, with kind choosing the role of each instance. A click on kind 3 opens
 * a dialog whose confirm callback is a second instance built with kind 5. Deleting scores
 * therefore takes two steps: this click, then onClick on that instance, which warns once more when
 * cloud sync is on. The fragment supplies the activity and context, so calls need it to be
 * attached.
 */
package unnamed;

import android.content.Context;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

public final class PreferenceActions implements Preference.OnPreferenceClickListener, Preference.SummaryProvider<Preference>, ClickableCallback {
    public final int kind;
    public final BasePreferenceFragment fragment;

    public PreferenceActions(BasePreferenceFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Kinds 2 and 3 pick their own dialogs; every other kind, including 5, falls to the custom
        // drills reset.
        switch (kind) {
            case 2:
                UiDialogs.showOkCancelDialog(fragment.requireActivity(),
                        R.string.pref_reset_warning_tutorials_title,
                        R.string.pref_reset_warning_tutorials,
                        R.string.dialog_reset, R.string.dialog_cancel, new Logger2(21), null);
                break;
            case 3:
                UiDialogs.showOkCancelDialog(fragment.requireActivity(),
                        R.string.pref_reset_warning_scores_and_stars_title,
                        R.string.pref_reset_warning_scores_and_stars_1,
                        R.string.dialog_delete, R.string.dialog_cancel,
                        new PreferenceActions(fragment,  5), null);
                break;
            default:
                UiDialogs.showOkCancelDialog(fragment.requireActivity(),
                        R.string.pref_reset_warning_custom_drills_title,
                        R.string.pref_reset_warning_custom_drills,
                        R.string.dialog_reset, R.string.dialog_cancel, new Logger2(22), null);
                break;
        }
        return true;
    }

    @Override
    public void onClick(AppDialog preference) {
        // Kind is not read here. With cloud sync on, a further confirmation is shown before
        // anything is deleted; otherwise user data is reset at once.
        if (App.getBoolean("cloud_sync", false)) {
            UiDialogs.showOkCancelDialog(fragment.requireActivity(),
                    R.string.pref_reset_warning_scores_and_stars_title,
                    R.string.pref_reset_warning_scores_and_stars_2,
                    R.string.dialog_delete, R.string.dialog_cancel, new Logger2(23), null);
        } else {
            App.instance.resetUserData();
        }
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        String languageKeyStr = listPreference.getValue();
        if (languageKeyStr == null) return null;
        // The list values are language keys stored as numeric strings, so a non-numeric value
        // makes parseInt throw.
        int languageKey = Integer.parseInt(languageKeyStr);

        String translator = "";
        Context context = fragment.requireContext();
        // Keys 0 and 8 get a request for translators and key 1 gets no suffix. Other keys look up
        // a string resource named translated_by_ plus the key, such as translated_by_3.
        if (languageKey == 0 || languageKey == 8) {
            translator = ". " + context.getResources().getString(R.string.pref_language_help_us_translate_the_app);
        } else {
            if (languageKey != 1) {
                int translatedByStringId = AppHelper.getResourceId("translated_by_" + languageKey, "string");
                // An id of 0 skips the translator credit.
                if (translatedByStringId != 0) {
                    String translatorName = context.getString(translatedByStringId);
                    translator = String.format(context.getResources().getString(R.string.pref_language_translated_by), translatorName) +
                            "\nhttps://translate.example";
                }
                translator = ". " + translator;
            }
        }
        return listPreference.getEntry() + translator;
    }
}
