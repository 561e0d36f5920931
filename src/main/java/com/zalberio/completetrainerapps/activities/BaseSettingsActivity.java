/*
 * Hosts the app's settings screen on top of PreferenceActivity: a single scrolling list on normal
 * screens, or headers with the social and confidentiality fragments on extra-large screens.
 * onCreate reads the API user and game services flags, picks the theme, and wraps the preference
 * list in the settings layout with a toolbar; onPostCreate then fills the list. Shared preference
 * changes are listened to only between onResume and onPause. A leaderboards change is sent to the
 * API on a background thread, with the switch locked until the callback answers. The social
 * fragments and sections read hasApiUser and hasGameServices to drop items that are not available.
 */
package com.zalberio.completetrainerapps.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.Logger;
import androidx.appcompat.widget.Toolbar;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.ApiClient;

import java.lang.reflect.Field;
import java.util.List;

import services.ServicesAvailability;
import services.ServicesCodes;

import dialogs.LoadingDialog;

import common.ActivityUtils;
import common.BaseActivity;
import common.CrashHandler;

import colors.ColorUtils;

import helpers.Analytics;
import helpers.BackClickListener;
import helpers.Constants;
import helpers.DialogUtils;
import helpers.StatusBarHelper;

import listeners.CustomDrillsListener;
import listeners.ScoresListener;
import listeners.SettingsChangeListener;
import listeners.TutorialsListener;

import reporting.ErrorReporter;
import games.GameServices;

public class BaseSettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * One listener shared by every preference passed to bindPreference.
     */
    public static final SettingsChangeListener changeListener = new SettingsChangeListener();

    public App app;

    public StatusBarHelper statusBarHelper;

    public TwoStatePreference leaderboardsPreference;

    public boolean hasApiUser = false;

    public boolean hasGameServices = false;

    /**
     * Attaches the shared listener and then calls it at once with the stored value, so the
     * preference shows its current value before any change. The value is read with getString and
     * defaults to "", so the bound preference must be stored as a string.
     */
    public static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(changeListener);
        changeListener
                .onPreferenceChange(
                        preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(
                                preference.getKey(), ""));
    }

    /**
     * Builds the suffix for the language preference's help text from the current languageIndex.
     * Indexes 0 and 8 get the request for translation help, and index 1 gets an empty string.
     * Every other index gets ". " plus a credit line when a string resource named
     * "translated_by_<index>" exists. For example, index 3 looks up translated_by_3 and formats it
     * into pref_language_translated_by. If getIdentifier returns 0, the result stays ". ".
     */
    public static String getTranslatorCredits(Context context) {
        String result = "";
        Resources resources = context.getResources();

        if (App.instance.userSettings.languageIndex == 0 || App.instance.userSettings.languageIndex == 8) {
            result = ". " + resources.getString(R.string.pref_language_help_us_translate_the_app);
        } else if (App.instance.userSettings.languageIndex != 1) {
            result = ". ";

            int translatedByIdentifier = context.getResources().getIdentifier(
                    "translated_by_" + App.instance.userSettings.languageIndex,
                    "string", context.getApplicationContext().getPackageName());

            if (translatedByIdentifier != 0) {
                String languageSpecificTranslator = context.getString(translatedByIdentifier);

                String languageSpecificCredit = String.format(context.getResources().getString(R.string.pref_language_translated_by), languageSpecificTranslator);

                result += languageSpecificCredit + "\n" + "https://translate.example";
            }
        }

        return result;
    }

    /**
     * Masks out the screen size bits and compares them with the extra-large size value, so only
     * extra-large layouts count as large. The result decides between headers and the single list
     * in onBuildHeaders, onIsMultiPane and setupSimplePreferencesScreen.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Every override configuration is passed through App.updateConfiguration before it is applied.
     */
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(App.instance.updateConfiguration(overrideConfiguration));
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // Forces one pass through applyOverrideConfiguration with an empty Configuration, so
        // App.updateConfiguration can adjust the configuration even when the system supplies no
        // override.
        applyOverrideConfiguration(new Configuration());
    }

    public void setupSimplePreferencesScreen() {
        if (isLargeScreen(this)) {
            // Large screens show the preferences through headers instead
            return;
        }
        addPreferencesFromResource(R.xml.pref_general);
    }

    /**
     * Appends one section to the preference screen, using resources named after the section. For
     * example, "social" uses the title string pref_header_social and the XML pref_social. The
     * category is added first, so the inflated preferences appear under it.
     */
    public final void addPreferenceSection(String section) {
        // With neither an API user nor game services, the social section would be empty.
        if(section.equals("social") && !hasApiUser && !hasGameServices) {
            // The social section would be empty
            return;
        }

        Resources resources = getResources();
        String packageName = getApplicationContext().getPackageName();

        PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(resources.getIdentifier("pref_header_" + section, "string", packageName));

        // Below API 21 the category header uses the app's own layout.
        if(Build.VERSION.SDK_INT < 21) {
            category.setLayoutResource(R.layout.preference_header_item);
        }

        getPreferenceScreen().addPreference(category);

        addPreferencesFromResource(resources.getIdentifier("pref_" + section, "xml", packageName));

        // Only the items that cannot work are removed, by key. The section stays when at least one
        // of the two flags is set.
        if(section.equals("social") && (!hasApiUser || !hasGameServices)) {
            // Hide the social preferences that are not available
            if(!hasApiUser) {
                getPreferenceScreen().removePreference(findPreference("leaderboards"));
            }
            if(!hasGameServices) {
                getPreferenceScreen().removePreference(findPreference("game_services_achievements"));
            }
        }
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only these two fragment classes may be opened from a header. Any other name is refused.
        return (SocialPreferenceFragment.class.getName().equals(fragmentName) || ConfidentialityPreferenceFragment.class
                .getName().equals(fragmentName));
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @TargetApi(11)
    @Override
    public final void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Headers are loaded only on extra-large screens, the same test that onIsMultiPane uses.
        if(!isLargeScreen(this)) {
            // Headers are only used on large screens
            return;
        }

        if (!hasApiUser && !hasGameServices) {
            // Show the social section only when it has something to show
            loadHeadersFromResource(R.xml.pref_headers, target);
        } else {
            loadHeadersFromResource(R.xml.pref_headers_with_social, target);
        }

        // On the dark theme from API 21, the title view's private text color field is set by
        // reflection. Any exception is ignored, so the title keeps its default color if the field
        // is missing.
        if (app.isDarkTheme() && Build.VERSION.SDK_INT >= 21) {
            // Adapt the header title color to the dark theme
            View titleTextView = findViewById(android.R.id.title);
            if(titleTextView!= null) {
                try {
                    Field f = titleTextView.getClass().getDeclaredField("mTextColor");
                    f.setAccessible(true);
                    f.setInt(titleTextView, Color.parseColor("#AAAAAA"));
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String tag = Constants.TAG;

        // Set up global uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                Thread.getDefaultUncaughtExceptionHandler()));

        app = App.instance;

        // The App-wide flag flips on each creation. When it is already set, it is cleared and this
        // activity is finished and started again with the same intent. onCreate still runs to its
        // end on the finishing instance.
        if (app.settingsRestartFlag) {
            // The flag was already set: clear it and relaunch this activity
            app.settingsRestartFlag = false;
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else {
            app.settingsRestartFlag = true;
        }

        String apiUserJSON = App.getStringPreference("apiUser", "{}", true);

        // An API user counts only when the stored JSON is not the "{}" default and contains at
        // least one digit. For example, {"id":42} sets the flag and {"name":"a"} does not.
        hasApiUser = !apiUserJSON.equals("{}") &&
                apiUserJSON.matches(".*\\d+.*");

        // 0 means the services are available
        hasGameServices = ServicesAvailability.INSTANCE.checkAvailability(ServicesCodes.MIN_VERSION, App.instance) == 0;

        // Dark theme
        if (app.isDarkTheme()) {
            // The theme must be set before super.onCreate inflates any views.
            setTheme(R.style.Theme_App_Dark_Settings);
        } else {
            setTheme(R.style.Theme_App_Settings);
        }

        super.onCreate(savedInstanceState);

        statusBarHelper = new StatusBarHelper(this);

        // Wrap the preference content into the settings layout
        ViewGroup content = (ViewGroup)findViewById(android.R.id.content);
        // Takes the view that PreferenceActivity placed in the content frame and moves it to index
        // 0 of the FrameLayout that is the third child of the settings layout. The content frame
        // then holds only the settings layout.
        View myContent = content.getChildAt(0);
        content.removeAllViews();
        LinearLayout settingsContainer = (LinearLayout) View.inflate(this, R.layout.activity_settings, null);
        ((FrameLayout)settingsContainer.getChildAt(2)).addView(myContent, 0);
        content.addView(settingsContainer);

        // Assign basic properties to the toolbar
        Toolbar toolbar = (Toolbar) settingsContainer.findViewById(R.id.action_bar);
        toolbar.setTitle(getResources().getString(R.string.title_settings));

        // Setting the navigation icon may fail; leave the screen in that case
        try {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        }catch(Exception e) {
            ErrorReporter.logException(e);
            finish();
            return;
        }

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new BackClickListener(1, this));

        int color = ActivityUtils.getAttrColor(R.attr.App_ActionBarDefaultColor, this);

        toolbar.setBackgroundColor(ColorUtils.applyAlpha(color, 1.0F));

        if(Build.VERSION.SDK_INT >= 21) {
            // Apply the current action bar color to the tint spacer of the status bar, under API>=21
            ImageView statusBarTintSpacer = (ImageView) settingsContainer.findViewById(R.id.transparent_status_bar_spacer);
            if(statusBarTintSpacer != null) {
                statusBarTintSpacer.setBackgroundColor(ActivityUtils.getAttrColor(R.attr.App_ActionBarDefaultColor, this));
                statusBarTintSpacer.getLayoutParams().height = statusBarHelper.getStatusBarHeight();
                // Setting the layout params again makes the new height take effect.
                statusBarTintSpacer.setLayoutParams(statusBarTintSpacer.getLayoutParams());
                statusBarTintSpacer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onDestroy() {
        String tag = Constants.TAG;
        statusBarHelper = null;
        super.onDestroy();
    }

    @Override
    public final boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    /**
     * The Escape key acts like the back button.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                onBackPressed();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item goes straight to the platform back handling.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        String tag = Constants.TAG;
        // Pending settings are committed while the activity is leaving the foreground. The change
        // listener is then removed, so changes made elsewhere are not handled here.
        app.commitSettings();
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        String tag = Constants.TAG;
        super.onPostCreate(savedInstanceState);
        // The simple list is built only after onCreate has moved the preference list into the
        // settings layout.
        setupSimplePreferencesScreen();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each key opens its own confirmation dialog, and the listener passed in performs the
        // reset when the user confirms. Keys are compared separately, and the method returns true
        // for any key, so every click counts as handled.
        if (preference.getKey().equals("tutorials")) {
            DialogUtils.showConfirmDialog(this,
                    R.string.pref_reset_warning_tutorials_title,
                    R.string.pref_reset_warning_tutorials,
                    R.string.dialog_reset,
                    R.string.dialog_cancel,
                    0,
                    new TutorialsListener(this),
                    null);
        }

        if (preference.getKey().equals("score_and_stars")) {
            DialogUtils.showConfirmDialog(this,
                    R.string.pref_reset_warning_scores_and_stars_title,
                    R.string.pref_reset_warning_scores_and_stars_1,
                    R.string.dialog_delete,
                    R.string.dialog_cancel,
                    0,
                    new ScoresListener(0, this),
                    null);
        }

        if (preference.getKey().equals("custom_drills")) {
            DialogUtils.showConfirmDialog(this,
                    R.string.pref_reset_warning_custom_drills_title,
                    R.string.pref_reset_warning_custom_drills,
                    R.string.dialog_reset,
                    R.string.dialog_cancel,
                    0,
                    new CustomDrillsListener(0, this),
                    null);
        }
        return true;

    }

    @Override
    public final void onRestart() {
        String tag = Constants.TAG;
        super.onRestart();
    }

    @Override
    public void onResume() {
        String tag = Constants.TAG;
        super.onResume();
        // Paired with the unregister in onPause, so preference changes are handled only while the
        // screen is in front.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        // A null key carries no single preference to react to, so it is ignored.
        if (key == null) {
            return;
        }
        Logger.log("SettingsActivity: " + key + " value changed to " + sharedPreferences.getAll().get(key));

        // The theme change is committed before it is applied, so applyTheme works on the saved
        // value.
        if (key.equals("theme")) {
            app.commitSettings();
            app.applyTheme();
        } else if (key.equals("language")) {
            // Removes stored custom drill titles and descriptions, such as "customDrill_12_title".
            // When an API user exists, custom program keys with two segments, such as
            // "customProgram_3_7_desc", are removed as well. The activity then restarts with a
            // fade-out to show the new language.
            App.instance.removePreferencesMatching("(customDrill_(.+)_title)|(customDrill_(.+)_desc)", null);
            if(hasApiUser) {
                App.instance.removePreferencesMatching("(customProgram_(.+)_(.+)_title)|(customProgram_(.+)_(.+)_desc)", null);
            }
            // Restart the activity to apply the new language
            Intent intent = getIntent();
            finish();
            startActivity(intent);
            overridePendingTransition(0, R.anim.fade_out);
        } else if (key.equals("leaderboards")) {
            final boolean enabled = sharedPreferences.getBoolean("leaderboards", false);

            // leaderboardsPreference is set only by SocialPreferenceFragment. A disabled switch
            // means a request is already running, so a second change is ignored while the first is
            // pending.
            if (leaderboardsPreference == null || !leaderboardsPreference.isEnabled()) {
                return;
            }
            leaderboardsPreference.setEnabled(false);

            // The dialog cannot be cancelled, so the user waits for one of the callback methods.
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this);
            builder.setContent(R.string.loading_data);
            builder.setProgressIndeterminate();
            final LoadingDialog dialog = new LoadingDialog(builder);
            dialog.setCancelable(false);
            dialog.show();

            ApiClient apiClient = App.instance.getApiClient();
            ActivityUtils.Callback callback = new ActivityUtils.Callback() {
                @Override
                public final void onError() {
                    if (isFinishing()) {
                        return;
                    }
                    // The switch is put back while it is still disabled. If this write reaches
                    // this listener, the guard above returns without starting another request.
                    leaderboardsPreference.setChecked(!enabled);
                    leaderboardsPreference.setEnabled(true);

                    // An IllegalArgumentException from dismiss is ignored, so the error message is
                    // still shown.
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }

                    DialogUtils.showMessage(BaseSettingsActivity.this, findViewById(R.id.settings_container), getString(R.string.error_api_general_short), null, null);
                }

                @Override
                public final void onSuccess() {
                    String tag = Constants.TAG;
                    // The new value is saved before the isFinishing check, so it is kept even when
                    // the screen has gone. Game services are started and synced only when
                    // leaderboards were turned on.
                    app.userSettings.leaderboardsEnabled = enabled;
                    App.setBooleanPreference("leaderboards", enabled);
                    if (enabled) {
                        GameServices.getInstance().start();
                        GameServices.getInstance().sync(null);
                    }

                    if (isFinishing()) {
                        return;
                    }
                    leaderboardsPreference.setEnabled(true);

                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
                }
            };
            // The request runs on a new thread, and the callback receives the outcome.
            new Thread(apiClient.new LeaderboardsTask(enabled, callback)).start();
        } else if (key.equals("game_services_achievements")) {
            // Mark the achievements setting as changed
            app.achievementsChanged = true;
        } else if (key.equals("analytics")) {
            // Analytics is on unless the preference is stored as false.
            Analytics.getInstance().setEnabled(sharedPreferences.getBoolean(key, true));
        }
    }

    @Override
    public void onStart() {
        String tag = Constants.TAG;
        super.onStart();
    }

    @Override
    public void onStop() {
        String tag = Constants.TAG;
        super.onStop();
    }

    /**
     * Fragment for the confidentiality header on extra-large screens. Below API 21 its two items
     * use the app's preference layout.
     */
    @TargetApi(11)
    public static class ConfidentialityPreferenceFragment extends PreferenceFragment {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_confidentiality);

            if (Build.VERSION.SDK_INT < 21) {
                findPreference("crash_report").setLayoutResource(R.layout.preference);
                findPreference("analytics").setLayoutResource(R.layout.preference);
            }
        }
    }

    /**
     * Fragment for the social header. It gives the activity its leaderboards switch, which the
     * leaderboards branch of onSharedPreferenceChanged needs. It removes each item whose feature
     * flag, read in the activity's onCreate, is false. The activity is cast to SettingsActivity,
     * so it must be that type.
     */
    @TargetApi(11)
    public static class SocialPreferenceFragment extends PreferenceFragment {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_social);

            Preference leaderboardsPreference = findPreference("leaderboards");
            Preference gameServicesAchievementsPreference = findPreference("game_services_achievements");

            ((SettingsActivity) getActivity()).leaderboardsPreference = (TwoStatePreference) leaderboardsPreference;

            if (Build.VERSION.SDK_INT < 21) {
                leaderboardsPreference.setLayoutResource(R.layout.preference);
                gameServicesAchievementsPreference.setLayoutResource(R.layout.preference);
            }

            // The summary string is formatted with the game services name.
            gameServicesAchievementsPreference.setSummary(String.format(
                    getResources().getString(R.string.pref_achievements_summary),
                    getResources().getString(R.string.game_services_name)));

            if (!((SettingsActivity)getActivity()).hasApiUser) {
                // Remove the leaderboards item if there is no API user
                getPreferenceScreen().removePreference(leaderboardsPreference);
            }

            if (!((SettingsActivity)getActivity()).hasGameServices) {
                // Remove the achievements item if game services are not available
                getPreferenceScreen().removePreference(gameServicesAchievementsPreference);
            }
        }
    }
}
