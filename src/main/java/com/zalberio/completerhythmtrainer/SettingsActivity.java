/*
 * Hosts the app's settings screen in one of two layouts. On extra-large screens it shows a header
 * list with one fragment per section. On other screens onPostCreate builds a single scrolling
 * list. Both layouts store the same preferences in this activity's public fields and send clicks
 * to onPreferenceClick and value changes to onSharedPreferenceChanged. An AudioEngine created in
 * onStart and released in onStop plays sound-bank previews, so those callbacks rely on the player
 * existing between onStart and onStop. Static helpers fill list entries, bind summaries to stored
 * values and build the language credit and last-sync text.
 */
package com.zalberio.completerhythmtrainer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.zalberio.completerhythmtrainer.widget.VolumeMixerDialogPreference;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import dialogs.Dialog;
import dialogs.DialogAction;
import graphics.ColorBlender;
import popups.DisplayOnce;
import popups.ScreenPopups;
import popups.TutorialPopups;
import reporting.DebugLog;
import reporting.ErrorReporter;
import support.BasePreferenceActivity;
import support.ColorUtils;

/**
 * The activity is its own shared-preference listener, registered in onResume and removed in
 * onPause. It also handles clicks for the midi, sign-out and reset rows.
 */
public class SettingsActivity extends BasePreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

  public App app;
  public ScreenHelper statusBarHelper;
  /**
   * Filled by GeneralPreferenceFragment in multi-pane mode or by onPostCreate in single-pane mode.
   * onPreferenceClick reads both midi fields without a null check.
   */
  public TwoStatePreference midiEnabledPreference;
  public TwoStatePreference midiLegacyDriverPreference;
  /**
   * migrateLegacySoundBank needs these three references to rewrite a separator value into a real
   * bank id.
   */
  public Preference instrumentSoundBankPreference;
  public Preference twoVoiceInstrument1SoundBankPreference;
  public Preference twoVoiceInstrument2SoundBankPreference;
  /**
   * Holds a VolumeMixerListener only while the screen is resumed, so mixer moves drive previews
   * only in the foreground.
   */
  public VolumeMixerDialogPreference volumeModifiersPreference;
  /**
   * Set only when hasCustomPrograms is true. The sign-out confirmation disables both rows.
   */
  public Preference customProgramsUserNamePreference;
  public Preference customProgramsSignOutPreference;
  /**
   * Created in onStart and set to null in onStop. Every preview and the mixer listener play
   * through this engine.
   */
  public AudioEngine metronomePlayer;

  /**
   * Decided once in onCreate, before headers or the single-pane list are built. It controls
   * whether the custom-program rows and section appear.
   */
  public boolean hasCustomPrograms = false;

  @Override
  public void applyOverrideConfiguration( Configuration overrideConfiguration ) {
    // Every configuration override passes through the app's locale, so resources load in the
    // chosen language.
    Configuration updatedConfig = App.instance.applyLocale(overrideConfiguration);
    super.applyOverrideConfiguration(updatedConfig);
  }

  @Override
  public void attachBaseContext( Context newBase ) {
    super.attachBaseContext(newBase);
    // Passing an empty Configuration routes through the override above, so the locale is applied
    // on top of the defaults as soon as a base context exists.
    applyOverrideConfiguration(new Configuration());
  }

  @Override
  public void onCreate( Bundle savedInstanceState ) {
    app = App.instance;

    // The app-wide flag flips on each creation. On every second creation this instance is finished
    // and a new one is started with the same intent, while the rest of this method still runs.
    if( !app.settingsCreateToggle ) {
      app.settingsCreateToggle = true;
    } else {
      app.settingsCreateToggle = false;
      Intent intent = getIntent();
      finish();
      startActivity(intent);
    }

    // Check if the user has custom programs
    String pinCodeForCustomPrograms = App.getStoredString("apiUser", "{}", true);
    // The stored user counts only when it is not the "{}" default and contains at least one digit.
    // For example, "{}" gives false and a value holding "42" gives true.
    if( !pinCodeForCustomPrograms.equals("{}") && pinCodeForCustomPrograms.matches(".*\\d+.*") )
      hasCustomPrograms = true;

    // The theme has to be set before super.onCreate so the preference views inflate with it.
    if( app.isDarkTheme() )
      setTheme(R.style.Theme_App_Dark_Settings);
    else
      setTheme(R.style.Theme_App_Settings);

    super.onCreate(savedInstanceState);

    statusBarHelper = new ScreenHelper(this);

    // Wrap the preference content in the settings layout that holds the toolbar
    ViewGroup contentView = (ViewGroup)findViewById(android.R.id.content);
    // The framework's preference list is the first child of the content frame. It is detached and
    // re-parented into the FrameLayout at index 2 of activity_settings, so that layout must keep
    // the container as its third child.
    View decorChild = contentView.getChildAt(0);
    contentView.removeAllViews();
    LinearLayout completeLayout = (LinearLayout)View.inflate(this, R.layout.activity_settings, null);
    ViewGroup container = (FrameLayout)completeLayout.getChildAt(2);
    container.addView(decorChild, 0);
    contentView.addView(completeLayout);

    // Set up the toolbar
    Toolbar toolbar = (Toolbar)completeLayout.findViewById(R.id.action_bar);
    toolbar.setTitle(getResources().getString(R.string.title_settings));
    try {
      // If the navigation icon cannot be set, the error is logged and the screen closes instead of
      // showing without a way back. The rest of onCreate is skipped.
      toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    } catch( Exception e ) {
      ErrorReporter.logException(e);
      finish();
      return;
    }
    toolbar.setTitleTextColor(Color.WHITE);
    toolbar.setNavigationOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        SettingsActivity.this.finish();
      }
    } );

    int altColor = ColorUtils.getAttrColor(this, R.attr.App_ActionBarDefaultColor);
    float pAlpha = 1.0f;
    int lessAgressiveBlend = ColorBlender.withAlpha(pAlpha, altColor);
    toolbar.setBackgroundColor(lessAgressiveBlend);

    // On Lollipop and later, a spacer painted in the action bar color is sized to the status bar
    // height and shown above the toolbar.
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
      ImageView view = (ImageView)completeLayout.findViewById(R.id.transparent_status_bar_spacer);
      if( view != null ) {
        view.setBackgroundColor(ColorUtils.getAttrColor(this, R.attr.App_ActionBarDefaultColor));

        view.getLayoutParams().height = statusBarHelper.getStatusBarHeight();
        view.setLayoutParams(view.getLayoutParams());

        view.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onDestroy() {
    // Drops the helper that was built from this activity once the activity is being destroyed.
    statusBarHelper = null;

    super.onDestroy();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public void onBuildHeaders( List<PreferenceActivity.Header> target ) {
    // Headers load only in multi-pane mode. On smaller screens the target list stays empty and
    // onPostCreate builds one flat list. hasCustomPrograms selects which header file is used.
    if (isLargeScreen(this)) {
      if (hasCustomPrograms)
        loadHeadersFromResource(R.xml.pref_headers_with_custom_programs, target);
      else
        loadHeadersFromResource(R.xml.pref_headers, target);

      if (app.isDarkTheme() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        // Change headers color
        int textViewId = android.R.id.title;
        View title = findViewById(textViewId);
        if (title != null) {
          try {
            // Uses reflection on a private field of the title view's class. If the field is
            // missing or inaccessible, the exception is swallowed and the default color stays.
            Field textColor = title.getClass().getDeclaredField("mTextColor");
            textColor.setAccessible(true);
            textColor.setInt(title, Color.parseColor("#AAAAAA"));
          } catch (Exception e) {
          }
        }
      }
    }
  }

  @Override
  public boolean onIsMultiPane() {
    // Uses the same test as onBuildHeaders, so pane mode and header loading always agree.
    return isLargeScreen(this);
  }

  /**
   * Helper method to determine if the device has an extra-large screen. For
   * example, 10" tablets are extra-large.
   */
  public static boolean isLargeScreen(Context context) {
    // Masks the size bits and compares them to the extra-large constant. A large layout (3) gives
    // false and an extra-large one (4) gives true, so only extra-large screens count.
    return (context.getResources().getConfiguration().screenLayout
      & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
  }

  /**
   * One listener shared by every bound preference. It always returns true, so the new value is
   * accepted. For a ListPreference the stored value is mapped back to its display entry; for
   * example, a value found at index 2 shows entries[2]. A value that is not in the list gives
   * index -1 and clears the summary.
   */
  public static Preference.OnPreferenceChangeListener
    summaryUpdater = new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange( Preference preference, Object value ) {
        String stringValue = value.toString();
        if( preference instanceof ListPreference ) {
          // For list preferences, show the entry matching the value
          ListPreference listPreference = (ListPreference)preference;
          int index = listPreference.findIndexOfValue(stringValue);
          preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
          preference.setSummary(stringValue);
        }
        return true;
      }
    };

  /**
   * Binds a preference's summary to its value. More specifically, when the
   * preference's value is changed, its summary (line of text below the
   * preference title) is updated to reflect the value. The summary is also
   * immediately updated upon calling this method. The exact display format is
   * dependent on the type of preference.
   * 
   * @see #summaryUpdater
   */
  public static void bindSummary( Preference preference ) {
    // Set the listener to watch for value changes.
    preference.setOnPreferenceChangeListener(summaryUpdater);

    // Trigger the listener immediately with the preference's current value
    Context context = preference.getContext();
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    String value = sharedPreferences.getString(preference.getKey(), "");
    // Calls the listener directly because attaching it does not fire it. A missing key reads as
    // "", which clears a list preference's summary.
    summaryUpdater.onPreferenceChange(preference, value);
  }

  public static String getLanguageCredit( Context context ) {
    // Add a translation help note or the translator credit, depending on the language
    Resources resources = context.getResources();
    String creditText = "";
    // The result is appended straight after the language summary, so every non-empty result starts
    // with ". ".
    switch( App.instance.settings.languageIndex ) {
      case 0:
      case 8:
        // These two indices get the request for translation help instead of a credit. Index 1 gets
        // no text at all.
        creditText += ". " + resources.getString(R.string.pref_language_help_us_translate_the_app);
        break;
      case 1:
        break;
      default:
        creditText += ". ";
        Resources res = context.getResources();
        // The credit is looked up by a name built from the index; for example, index 5 looks for
        // translated_by_5. getIdentifier returns 0 when no such string exists, which leaves only
        // the ". " separator.
        String resourceName = "translated_by_" + App.instance.settings.languageIndex;
        int idForHTMLText = res.getIdentifier(resourceName, "string",
          context.getApplicationContext().getPackageName());
        String translatedByCredit = "";
        if( idForHTMLText != 0 ) {
          translatedByCredit = context.getString(idForHTMLText);
          String translatedByThisUser = resources.getString(
              R.string.pref_language_translated_by);
          // The translator name is inserted into the localized "translated by" pattern with
          // String.format.
          translatedByCredit = String.format(translatedByThisUser, translatedByCredit);
          translatedByCredit +=
              "\nhttps://translate.example";
        }
        creditText += translatedByCredit;
        break;
    }
    return creditText;
  }

  public static String getLastSyncSummary( SettingsActivity activity ) {
    long lastSyncTime = App.getStoredLong("lastSuccessfulCloudSync", 0);
    // The stored value is in seconds and Date takes milliseconds, so for example 1200 becomes
    // 1200000.
    lastSyncTime *= 1000;

    // Zero means no successful sync was stored, and callers then add nothing to the summary.
    if (lastSyncTime == 0)
      return null;

    Date date = new Date( lastSyncTime );
    // Returns an HTML fragment with the date and time in italics, formatted by the device's locale
    // and clock settings. Callers pass it through Html.fromHtml.
    return activity.getResources().getString(R.string.pref_last_sync) + " <i>" +
        DateFormat.getDateFormat(activity).format(date) + ", " + DateFormat.getTimeFormat(activity).format(date) + "</i>";
  }

  public static void populateInstrumentBankEntries(ListPreference listPref, Context context, InstrumentBank defaultBank) {
    InstrumentBank[] legato = InstrumentBank.legato;
    InstrumentBank[] staccato = InstrumentBank.staccato;
    InstrumentBank[] percussive = InstrumentBank.percussive;
    // Adds one extra row per group for its separator heading. For example, 4 legato, 3 staccato
    // and 2 percussive banks give 12 rows, with separators at indices 0, 5 and 9.
    int totalCount = legato.length + staccato.length + percussive.length + 3;
    CharSequence[] entries = new CharSequence[totalCount];
    CharSequence[] values = new CharSequence[totalCount];

    int index = 0;
    Resources resources = context.getResources();
    entries[index] = resources.getString(R.string.pref_sound_bank_separator_legato);
    // Separator rows carry bracketed values instead of bank ids. Selecting one is caught in
    // onSharedPreferenceChanged and turned into that group's first bank.
    values[index++] = "[LEGATO]";
    for (int i = 0; i < legato.length; ++i) {
      InstrumentBank bank = legato[i];
      entries[index] = bank.getName(context);
      values[index++] = bank.id;
    }

    entries[index] = resources.getString(R.string.pref_sound_bank_separator_staccato);
    values[index++] = "[STACCATO]";
    for (int i = 0; i < staccato.length; ++i) {
      InstrumentBank bank = staccato[i];
      entries[index] = bank.getName(context);
      values[index++] = bank.id;
    }

    entries[index] = resources.getString(R.string.pref_sound_bank_separator_percussive);
    values[index++] = "[PERCUSSIVE]";
    for (int i = 0; i < percussive.length; ++i) {
      InstrumentBank bank = percussive[i];
      entries[index] = bank.getName(context);
      values[index++] = bank.id;
    }

    listPref.setEntries(entries);
    listPref.setEntryValues(values);

    // Fall back to the default sound bank when no value is set
    if (listPref.getValue() == null)
      listPref.setValue(defaultBank.id);
  }

  public static void populateMetronomeBankEntries(ListPreference listPref, Context context) {
    // Unlike the instrument list there are no separators: entry i and value i both come from
    // metronome bank i, and an unset value falls back to the "classic" id.
    Metronome[] metronomes = Metronome.banks;
    CharSequence[] entries = new CharSequence[metronomes.length];
    CharSequence[] values = new CharSequence[metronomes.length];

    for (int i = 0; i < metronomes.length; ++i) {
      Metronome met = metronomes[i];
      entries[i] = met.getName(context);
      values[i] = met.id;
    }

    listPref.setEntries(entries);
    listPref.setEntryValues(values);

    // Fall back to the default metronome when no value is set
    if (listPref.getValue() == null)
      listPref.setValue("classic");
  }

  @Override
  public boolean isValidFragment( String fragmentName ) {
    // Only these six fragment classes may be instantiated from headers. Any other name makes the
    // framework refuse to load it.
    return GeneralPreferenceFragment.class.getName().equals(fragmentName)
        || AudioPreferenceFragment.class.getName().equals(fragmentName)
        || PlayGameServicesPreferenceFragment.class.getName().equals(fragmentName)
        || CustomProgramsPreferenceFragment.class.getName().equals(fragmentName)
        || ResetPreferenceFragment.class.getName().equals(fragmentName)
        || ConfidentialityPreferenceFragment.class.getName().equals(fragmentName);
  }

  /**
   * This fragment shows general preferences only.
   * 
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class GeneralPreferenceFragment
      extends PreferenceFragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_general);

      // Before Lollipop, each row of this section gets a custom row layout. onPostCreate repeats
      // this for the single-pane list.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        findPreference("language").setLayoutResource(R.layout.preference);
        findPreference("theme").setLayoutResource(R.layout.preference);
        findPreference("display_style").setLayoutResource(R.layout.preference);
        findPreference("two_voice_layout").setLayoutResource(R.layout.preference);
        findPreference("check_for_duration_in_dictations").setLayoutResource(R.layout.preference);
        findPreference("count_off_in_dictations").setLayoutResource(R.layout.preference);
        findPreference("abbreviated_count_off").setLayoutResource(R.layout.preference);
        findPreference("midi_enabled").setLayoutResource(R.layout.preference);
        findPreference("midi_legacy_driver_enabled").setLayoutResource(R.layout.preference);
      }

      // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
      // their values. When their values change, their summaries are
      // updated to reflect the new value, per the Android Design
      // guidelines.
      bindSummary(findPreference("language"));
      bindSummary(findPreference("theme"));
      bindSummary(findPreference("display_style"));
      bindSummary(findPreference( "two_voice_layout"));

      // In multi-pane mode, onPostCreate skips all wiring, so this fragment sets the activity's
      // click listener and fields instead.
      findPreference("midi_enabled").setOnPreferenceClickListener((SettingsActivity)getActivity());
      ((SettingsActivity)getActivity()).midiEnabledPreference = (TwoStatePreference)findPreference("midi_enabled");
      ((SettingsActivity)getActivity()).midiLegacyDriverPreference = (TwoStatePreference)findPreference("midi_legacy_driver_enabled");

      Preference languagePreference = findPreference("language");
      Activity activity = getActivity();
      if( activity != null )
        languagePreference.setSummary(languagePreference.getSummary() + SettingsActivity.getLanguageCredit(activity));

      // The legacy driver switch is usable only when midi is on and the device supports MIDI, the
      // same rule onPreferenceClick applies later.
      boolean enabled = ((SettingsActivity)getActivity()).midiEnabledPreference.isChecked();
      ((SettingsActivity)getActivity()).midiLegacyDriverPreference.setEnabled(enabled && ColorUtils.supportsMidi(getActivity()));
    }
  }

  /**
   * This fragment shows audio preferences only.
   * 
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class AudioPreferenceFragment
      extends PreferenceFragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_audio);

      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        findPreference("metronome_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("instrument_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("two_voice_instrument1_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("two_voice_instrument2_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("stereo_sound").setLayoutResource(R.layout.preference);
        findPreference("volume_modifiers").setLayoutResource(R.layout.preference);
      }

      // Entries must be filled before bindSummary runs, because the summary lookup maps stored
      // values through the entry list.
      populateMetronomeBankEntries((ListPreference)findPreference("metronome_sound_bank"), getActivity());

      populateInstrumentBankEntries(
        (ListPreference)findPreference("instrument_sound_bank"),
        getActivity(),
        InstrumentBank.defaultBank
      );

      populateInstrumentBankEntries(
        (ListPreference)findPreference("two_voice_instrument1_sound_bank"),
        getActivity(),
        InstrumentBank.defaultBank
      );

      // The second voice falls back to a different default bank than the first.
      populateInstrumentBankEntries(
        (ListPreference)findPreference("two_voice_instrument2_sound_bank"),
        getActivity(),
        InstrumentBank.defaultSecondVoice
      );

      // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
      // their values. When their values change, their summaries are
      // updated to reflect the new value, per the Android Design
      // guidelines.
      bindSummary(findPreference("metronome_sound_bank"));
      bindSummary(findPreference("instrument_sound_bank"));
      bindSummary(findPreference("two_voice_instrument1_sound_bank"));
      bindSummary(findPreference("two_voice_instrument2_sound_bank"));

      ((SettingsActivity)getActivity()).instrumentSoundBankPreference = findPreference("instrument_sound_bank");
      ((SettingsActivity)getActivity()).twoVoiceInstrument1SoundBankPreference = findPreference("two_voice_instrument1_sound_bank");
      ((SettingsActivity)getActivity()).twoVoiceInstrument2SoundBankPreference = findPreference("two_voice_instrument2_sound_bank");
      ((SettingsActivity)getActivity()).volumeModifiersPreference = (VolumeMixerDialogPreference)findPreference("volume_modifiers");
    }

    @Override
    public void onResume()
    {
      super.onResume();
      final SettingsActivity activity = (SettingsActivity)getActivity();
      final VolumeMixerDialogPreference volumeModifiersPref = activity.volumeModifiersPreference;
      if( volumeModifiersPref != null ) {
        // The fragment attaches the mixer listener itself, because this fragment is what fills the
        // field in multi-pane mode.
        volumeModifiersPref.volumeListener = new VolumeMixerListener(activity);
      }
    }

    @Override
    public void onPause() {
      SettingsActivity activity = (SettingsActivity)getActivity();
      VolumeMixerDialogPreference volumeModifiersPref = activity.volumeModifiersPreference;
      if( volumeModifiersPref != null ) {
        // Detached on pause so mixer changes stop reaching the player that onStop later releases.
        volumeModifiersPref.volumeListener = null;
      }

      super.onPause();
    }
  }

  /**
   * This fragment shows game services preferences only.
   * 
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class PlayGameServicesPreferenceFragment
      extends PreferenceFragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_play_game_services);

      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        findPreference("achievements").setLayoutResource(R.layout.preference);
        findPreference("leaderboards").setLayoutResource(R.layout.preference);
        findPreference("cloud_save").setLayoutResource(R.layout.preference);
      }

      // The last-sync text is appended only to the checked-state summary, and the combined string
      // is reparsed as HTML for the italic part.
      String lastSyncSummary = SettingsActivity.getLastSyncSummary((SettingsActivity)getActivity());
      if( lastSyncSummary != null ) {
        TwoStatePreference pref = (TwoStatePreference)findPreference("cloud_save");
        pref.setSummaryOn(Html.fromHtml(pref.getSummaryOn() + lastSyncSummary));
      }
    }
  }

  /**
   * This fragment shows custom programs preferences only.
   * 
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class CustomProgramsPreferenceFragment
      extends PreferenceFragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_custom_programs);

      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        findPreference("custom_programs_user_name").setLayoutResource(R.layout.preference);
        findPreference("custom_programs_sign_out").setLayoutResource(R.layout.preference);
      }

      bindSummary(findPreference("custom_programs_user_name"));

      // Sign-out clicks go to the activity, whose confirmation callback uses the two fields stored
      // next.
      findPreference("custom_programs_sign_out").setOnPreferenceClickListener((SettingsActivity)getActivity());
      ((SettingsActivity)getActivity()).customProgramsUserNamePreference = findPreference("custom_programs_user_name");
      ((SettingsActivity)getActivity()).customProgramsSignOutPreference = findPreference("custom_programs_sign_out");
    }
  }

  /**
   * This fragment shows reset preferences only.
   * 
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class ResetPreferenceFragment
      extends PreferenceFragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.pref_reset);

      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        findPreference("tutorials").setLayoutResource(R.layout.preference);
        findPreference("score_and_stars").setLayoutResource(R.layout.preference);
        findPreference("custom_drills").setLayoutResource(R.layout.preference);
      }

      // All three reset rows only open confirmation dialogs in onPreferenceClick. Nothing is reset
      // by the click itself.
      findPreference("tutorials").setOnPreferenceClickListener((SettingsActivity)getActivity());
      findPreference("score_and_stars").setOnPreferenceClickListener((SettingsActivity)getActivity());
      findPreference("custom_drills").setOnPreferenceClickListener((SettingsActivity)getActivity());
    }
  }

  /**
   * This fragment shows confidentiality preferences only.
   * 
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static class ConfidentialityPreferenceFragment
      extends PreferenceFragment {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
      super.onCreate(savedInstanceState);
      // No listeners are set here; the analytics switch is handled through
      // onSharedPreferenceChanged.
      addPreferencesFromResource(R.xml.pref_confidentiality);

      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        findPreference("crash_report").setLayoutResource(R.layout.preference);
        findPreference("analytics").setLayoutResource(R.layout.preference);
      }
    }
  }

  @Override
  public void onPostCreate( Bundle savedInstanceState ) {
    super.onPostCreate(savedInstanceState);

    // If we don't have multiple panes, create our own headers
    if( !isLargeScreen(this) ) {
      addPreferencesFromResource(R.xml.pref_general);

      PreferenceCategory preferenceCategory =
          new PreferenceCategory(this);
      preferenceCategory.setTitle(R.string.pref_header_audio);
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        preferenceCategory.setLayoutResource(R.layout.preference_header_item);
      getPreferenceScreen().addPreference(preferenceCategory);

      addPreferencesFromResource(R.xml.pref_audio);

      PreferenceCategory preferenceCategory2 =
          new PreferenceCategory(this);
      preferenceCategory2.setTitle(R.string.game_services_name);
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        preferenceCategory2.setLayoutResource(R.layout.preference_header_item);
      getPreferenceScreen().addPreference(preferenceCategory2);

      addPreferencesFromResource(R.xml.pref_play_game_services);

      // The custom programs section is added only when hasCustomPrograms is true. Every later
      // lookup of its keys is guarded by the same flag, since findPreference would return null for
      // them.
      if (hasCustomPrograms) {
        PreferenceCategory preferenceCategory4 =
            new PreferenceCategory(this);
        preferenceCategory4.setTitle(R.string.pref_header_custom_programs);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
          preferenceCategory4.setLayoutResource(R.layout.preference_header_item);
        getPreferenceScreen().addPreference(preferenceCategory4);

        addPreferencesFromResource(R.xml.pref_custom_programs);
      }

      PreferenceCategory preferenceCategory3 =
          new PreferenceCategory(this);
      preferenceCategory3.setTitle(R.string.pref_header_reset);
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        preferenceCategory3.setLayoutResource(R.layout.preference_header_item);
      getPreferenceScreen().addPreference(preferenceCategory3);

      addPreferencesFromResource(R.xml.pref_reset);

      PreferenceCategory preferenceCategory5 =
          new PreferenceCategory(this);
      preferenceCategory5.setTitle(R.string.pref_header_confidentiality);
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        preferenceCategory5.setLayoutResource(R.layout.preference_header_item);
      getPreferenceScreen().addPreference(preferenceCategory5);

      addPreferencesFromResource(R.xml.pref_confidentiality);

      // Before Lollipop, every row of the combined list gets the custom row layout.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        findPreference("language").setLayoutResource(R.layout.preference);
        findPreference("theme").setLayoutResource(R.layout.preference);
        findPreference("display_style").setLayoutResource(R.layout.preference);
        findPreference("two_voice_layout").setLayoutResource(R.layout.preference);
        findPreference("check_for_duration_in_dictations").setLayoutResource(R.layout.preference);
        findPreference("count_off_in_dictations").setLayoutResource(R.layout.preference);
        findPreference("abbreviated_count_off").setLayoutResource(R.layout.preference);
        findPreference("midi_enabled").setLayoutResource(R.layout.preference);
        findPreference("midi_legacy_driver_enabled").setLayoutResource(R.layout.preference);
        findPreference("metronome_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("instrument_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("two_voice_instrument1_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("two_voice_instrument2_sound_bank").setLayoutResource(R.layout.preference);
        findPreference("stereo_sound").setLayoutResource(R.layout.preference);
        findPreference("volume_modifiers").setLayoutResource(R.layout.preference);
        findPreference("achievements").setLayoutResource(R.layout.preference);
        findPreference("leaderboards").setLayoutResource(R.layout.preference);
        findPreference("cloud_save").setLayoutResource(R.layout.preference);
        if (hasCustomPrograms) {
          findPreference("custom_programs_user_name").setLayoutResource(R.layout.preference);
          findPreference("custom_programs_sign_out").setLayoutResource(R.layout.preference);
        }
        findPreference("tutorials").setLayoutResource(R.layout.preference);
        findPreference("score_and_stars").setLayoutResource(R.layout.preference);
        findPreference("custom_drills").setLayoutResource(R.layout.preference);
        findPreference("crash_report").setLayoutResource(R.layout.preference);
        findPreference("analytics").setLayoutResource(R.layout.preference);
      }

      // Populate the banks entries
      populateMetronomeBankEntries((ListPreference)findPreference("metronome_sound_bank"), this);

      populateInstrumentBankEntries(
        (ListPreference)findPreference("instrument_sound_bank"),
        this,
        InstrumentBank.defaultBank
      );

      populateInstrumentBankEntries(
        (ListPreference)findPreference("two_voice_instrument1_sound_bank"),
        this,
        InstrumentBank.defaultBank
      );

      populateInstrumentBankEntries(
        (ListPreference)findPreference("two_voice_instrument2_sound_bank"),
        this,
        InstrumentBank.defaultSecondVoice
      );

      // Set listeners
      findPreference("midi_enabled").setOnPreferenceClickListener(this);
      if (hasCustomPrograms)
        findPreference("custom_programs_sign_out").setOnPreferenceClickListener(this);
      findPreference("tutorials").setOnPreferenceClickListener(this);
      findPreference("score_and_stars").setOnPreferenceClickListener(this);
      findPreference("custom_drills").setOnPreferenceClickListener(this);

      // Store references to some preferences
      midiEnabledPreference = (TwoStatePreference)findPreference("midi_enabled");
      midiLegacyDriverPreference = (TwoStatePreference)findPreference("midi_legacy_driver_enabled");
      instrumentSoundBankPreference = findPreference("instrument_sound_bank");
      twoVoiceInstrument1SoundBankPreference = findPreference("two_voice_instrument1_sound_bank");
      twoVoiceInstrument2SoundBankPreference = findPreference("two_voice_instrument2_sound_bank");
      volumeModifiersPreference = (VolumeMixerDialogPreference)findPreference("volume_modifiers");

      if (hasCustomPrograms) {
        customProgramsUserNamePreference = findPreference("custom_programs_user_name");
        customProgramsSignOutPreference = findPreference("custom_programs_sign_out");
      }

      // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
      // their values. When their values change, their summaries are
      // updated to reflect the new value, per the Android Design
      // guidelines.
      bindSummary(findPreference("language"));
      bindSummary(findPreference("theme"));
      bindSummary(findPreference("display_style"));
      bindSummary(findPreference("two_voice_layout"));
      bindSummary(findPreference("metronome_sound_bank"));
      bindSummary(findPreference("instrument_sound_bank"));
      bindSummary(findPreference("two_voice_instrument1_sound_bank"));
      bindSummary(findPreference("two_voice_instrument2_sound_bank"));
      if (hasCustomPrograms)
        bindSummary(findPreference("custom_programs_user_name"));

      // Set right aux preferences enabled state
      boolean deviceSupportMIDI = ColorUtils.supportsMidi(this);
      // Applies the same enabled rule as the general fragment: midi must be on and the device must
      // support MIDI.
      midiLegacyDriverPreference.setEnabled(midiEnabledPreference.isChecked() && deviceSupportMIDI);

      String lastSyncSummary = getLastSyncSummary(this);
      if( lastSyncSummary != null ) {
        TwoStatePreference pref = (TwoStatePreference)findPreference("cloud_save");
        pref.setSummaryOn(Html.fromHtml(pref.getSummaryOn() + lastSyncSummary));
      }

      Preference languagePreference = findPreference("language");
      languagePreference.setSummary(languagePreference.getSummary() + SettingsActivity.getLanguageCredit(this));
    }
  }

  // Listeners

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    // The home item goes straight to the superclass back handling.
    switch( item.getItemId() ) {
    case android.R.id.home:
      super.onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  // Register the OnSharedPreferenceChangeListener
  @Override
  public void onResume() {
    super.onResume();
    // Listening starts on resume and stops in onPause, so preference changes are handled only
    // while the screen is active.
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    if( volumeModifiersPreference != null )
      volumeModifiersPreference.volumeListener = new VolumeMixerListener(this);
  }

  // Unregister the OnSharedPreferenceChangeListener
  @Override
  public void onPause() {
    // Settings are saved before the superclass pause, while the change listener is still
    // registered.
    app.saveSettings();

    super.onPause();
    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    if( volumeModifiersPreference != null )
      volumeModifiersPreference.volumeListener = null;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onKeyUp( int keyCode, KeyEvent event ) {
    if( keyCode == KeyEvent.KEYCODE_ESCAPE ) {
      // The Escape key on a hardware keyboard is treated as back.
      this.onBackPressed();
      return true;
    } else {
      return super.onKeyUp(keyCode, event);
    }
  }

  @Override
  public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key ) {
    // A null key is skipped, since every branch below compares against it.
    if( key == null )
      return;

    DebugLog.log("SettingsActivity: " + key + " value changed to " + sharedPreferences.getAll().get(key));

    // The theme is saved first so that applyTheme reads the new value.
    if( key.equals("theme") ) {
      app.saveSettings();
      app.applyTheme();
    } else if( key.equals("language") ) {
      // Restart the activity to "refresh" the locale
      Intent intent = getIntent();
      finish();
      startActivity(intent);
      overridePendingTransition(0, R.anim.fade_out);
    } else if( key.equals("metronome_sound_bank") ) {
      String metronomeBankId = sharedPreferences.getString("metronome_sound_bank", null);
      if( metronomeBankId != null ) {
        Metronome newMetronomeBank = Metronome.fromId(metronomeBankId);

        if( newMetronomeBank != null ) {
          // Resets all four player volumes to full before the preview, replacing any values the
          // mixer set earlier.
          metronomePlayer.setVolumes(1.0f, 1.0f, 1.0f, 1.0f);
        }

        SoundBankPreview.playMetronome(newMetronomeBank, metronomePlayer);
      }
    } else if( key.equals("instrument_sound_bank") ) {
      // A separator selection is replaced by a real bank id and is not previewed here. setValue
      // stores the new id, which fires this listener again for the same key, and the preview plays
      // on that call.
      if (!migrateLegacySoundBank(sharedPreferences, key, instrumentSoundBankPreference)) {
        playSoundBankPreview(sharedPreferences, key);
      }
    } else if( key.equals("two_voice_instrument1_sound_bank") ) {
      if (!migrateLegacySoundBank(sharedPreferences, key, twoVoiceInstrument1SoundBankPreference)) {
        playSoundBankPreview(sharedPreferences, key);
      }
    } else if( key.equals("two_voice_instrument2_sound_bank") ) {
      if (!migrateLegacySoundBank(sharedPreferences, key, twoVoiceInstrument2SoundBankPreference)) {
        playSoundBankPreview(sharedPreferences, key);
      }
    } else if( key.equals("achievements") ) {
      // These flags stay on the app for other code to act on. Turning cloud save off also stops
      // sync right away.
      app.achievementsChanged = true;
    } else if( key.equals("leaderboards") ) {
      app.leaderboardsChanged = true;
    } else if( key.equals("cloud_save") ) {
      app.cloudSaveChanged = true;

      if( !sharedPreferences.getBoolean("cloud_save", false) )
        app.updateCloudSync(false);
    } else if( key.equals("custom_programs_user_name") ) {
      // The sync manager is notified only if one is returned.
      SyncManager syncManager = app.getSyncManager(false);
      if( syncManager != null )
        syncManager.userNameChanged = true;
    } else if( key.equals("analytics") ) {
      // A missing analytics value counts as enabled.
      Analytics.getInstance().setEnabled(sharedPreferences.getBoolean(key, true));
    }
  }

  @Override
  public boolean onPreferenceClick( final Preference preference ) {
    // A TwoStatePreference has already toggled its checked state when the click listener runs, so
    // isChecked gives the new value. If MIDI is on but the device lacks support, the legacy driver
    // is forced on and locked.
    if( preference.getKey().equals("midi_enabled") ) {
      if( midiEnabledPreference.isChecked() ) {
        boolean deviceSupportsMIDI = ColorUtils.supportsMidi(this);
        if( deviceSupportsMIDI ) {
          midiLegacyDriverPreference.setEnabled(true);
        } else {
          midiLegacyDriverPreference.setChecked(true);
          midiLegacyDriverPreference.setEnabled(false);
        }
      } else {
        midiLegacyDriverPreference.setEnabled(false);
      }
    }

    if( preference.getKey().equals("custom_programs_sign_out") ) {
      // After confirmation, both custom-program rows are disabled. The stored user and the name
      // preference are removed, matching program files are deleted, programs are reloaded and
      // pending sync work is cleared.
      AppUtils.showConfirmDialog(
        this,
        R.string.pref_custom_programs_warning_sign_out_title,
        R.string.pref_custom_programs_warning_sign_out,
        R.string.dialog_sign_out,
        R.string.dialog_cancel,
        0,
        new Dialog.ButtonCallback() {
          @Override
          public void onConfirm(Dialog dialog, DialogAction which) {
            customProgramsUserNamePreference.setEnabled(false);
            customProgramsSignOutPreference.setEnabled(false);

            // Clear preferences for Custom Programs
            App.removeStored("apiUser");
            App.removeDefaultPreference("custom_programs_user_name");

            // Delete the saved custom program files
            try {
              // File deletion errors are logged, and the rest of sign-out still runs.
              App.instance.storage.deleteMatching("customProgram.+", null);
            } catch (Exception e) {
              ErrorReporter.logException(e);
            }

            CustomProgramHelper cph = App.instance.getCustomProgramHelper(false);
            if( cph != null )
              cph.loadPrograms();

            SyncManager syncManager = App.instance.getSyncManager(false);
            if( syncManager != null )
              syncManager.clearPending();

            App.instance.customDataChanged = true;
          }
        },
        null
      );
    }

    // Captured as final so the dialog callbacks below can reach the activity.
    final SettingsActivity activity = this;

    if( preference.getKey().equals("tutorials") ) {
      AppUtils.showConfirmDialog(
        this,
        R.string.pref_reset_warning_tutorials_title,
        R.string.pref_reset_warning_tutorials,
        R.string.dialog_reset,
        R.string.dialog_cancel,
        0,
        new Dialog.ButtonCallback() {
          @Override
          public void onConfirm(Dialog dialog, DialogAction which) {
            // Show all the helper popups again
            App app = activity.app;
            // Marks the two helper popups and every tutorial and screen popup key as not shown, so
            // each one appears again.
            DisplayOnce.set("popup_helper_headset", false, 1);
            DisplayOnce.set("popup_helper_mandatory_elements", false, 1);
            for( int i = 0; i < TutorialPopups.keys.length; i++ )
              DisplayOnce.set(TutorialPopups.keys[i], false, 1);
            for( int i = 0; i < ScreenPopups.keys.length; i++ )
              DisplayOnce.set(ScreenPopups.keys[i], false, 1);

            App.removeStored("dataUID_Slot0");

            // With cloud save active, a stored flag records that these items must be reset.
            if( app.settings.cloudSaveActive )
              App.storeInt("mustReset_DisplayOnceItems", 1);
          }
        },
        null
      );
    }

    if( preference.getKey().equals("score_and_stars") ) {
      AppUtils.showConfirmDialog(
        this,
        R.string.pref_reset_warning_scores_and_stars_title,
        R.string.pref_reset_warning_scores_and_stars_1,
        R.string.dialog_delete,
        R.string.dialog_cancel,
        0,
        new Dialog.ButtonCallback() {
          @Override
          public void onConfirm(Dialog dialog, DialogAction which) {
            SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(activity);

            // With cloud save on, a second confirmation with a different warning is required
            // before scores and stars are reset.
            if( sharedPreferences.getBoolean("cloud_save", false) ) {
              AppUtils.showConfirmDialog(
                activity,
                R.string.pref_reset_warning_scores_and_stars_title,
                R.string.pref_reset_warning_scores_and_stars_2,
                R.string.dialog_delete,
                R.string.dialog_cancel,
                0,
                new Dialog.ButtonCallback() {
                  @Override
                  public void onConfirm(Dialog dialog, DialogAction which) {
                    activity.app.resetScoresAndStars();
                  }
                },
                null
              );
            } else {
              activity.app.resetScoresAndStars();
            }
          }
        },
        null
      );
    }

    if( preference.getKey().equals("custom_drills") ) {
      AppUtils.showConfirmDialog(
        this,
        R.string.pref_reset_warning_custom_drills_title,
        R.string.pref_reset_warning_custom_drills,
        R.string.dialog_reset,
        R.string.dialog_cancel,
        0,
        new Dialog.ButtonCallback() {
          @Override
          public void onConfirm(Dialog dialog, DialogAction which) {
            // Delete all CustomDrill preferences
            SharedPreferences.Editor prefEditor = activity.app.preferences.edit();
            // Keys are read from getAll and removed through the editor, so the map being iterated
            // is not changed. The pattern matches keys starting with customDrill or
            // lastCustomDrill; for example, customDrill7 matches but CustomDrill7 does not.
            Map<String, ?> allPrefs = activity.app.preferences.getAll();
            for( Map.Entry<String, ?> entry : allPrefs.entrySet() ) {
              String preferenceKey = entry.getKey();

              if( preferenceKey.matches("^(c|lastC)ustomDrill(.*)") ) {
                prefEditor.remove(preferenceKey);
              }
            }
            // commit writes synchronously, so the drills are removed before the change flag is
            // set.
            prefEditor.commit();

            activity.app.customDataChanged = true;
            App.removeStored("dataUID_Slot2");

            // As with the tutorials reset, a cloud-save flag records that slot 2 must be reset.
            if( activity.app.settings.cloudSaveActive )
              App.storeInt("mustReset_Slot2", 1);
          }
        },
        null
      );
    }

    // Returns true for every key, marking the click as handled.
    return true;
  }

  // Music player and migration

  public final boolean migrateLegacySoundBank(SharedPreferences sharedPreferences, String key, Preference preference) {
    boolean wasMigrated = false;
    String value = sharedPreferences.getString(key, null);
    String newValue = null;
    // Maps each separator value to the first bank of its group. Any other value leaves newValue
    // null and returns false.
    if (value.equals("[LEGATO]")) {
      newValue = InstrumentBank.legato[0].id;
    } else if (value.equals("[STACCATO]")) {
      newValue = InstrumentBank.staccato[0].id;
    } else if (value.equals("[PERCUSSIVE]")) {
      newValue = InstrumentBank.percussive[0].id;
    }

    if (newValue != null) {
      wasMigrated = true;
      ListPreference listPreference = (ListPreference) preference;
      listPreference.setValue(newValue);
      // Calls the summary listener directly so the row shows the new bank name immediately.
      summaryUpdater.onPreferenceChange(listPreference, newValue);
    }

    return wasMigrated;
  }

  public final void playSoundBankPreview(SharedPreferences sharedPreferences, String key) {
    String metronomeBankId = sharedPreferences.getString("metronome_sound_bank", null);
    String instrumentBankId = sharedPreferences.getString(key, null);
    if( metronomeBankId != null && instrumentBankId != null ) {
      Metronome metronomeBank = Metronome.fromId(metronomeBankId);
      InstrumentBank instrumentBank = InstrumentBank.fromId(instrumentBankId);
      if( metronomeBank != null && instrumentBank != null ) {
        // In stereo, the metronome and the instrument preview get 40 and 60. Without stereo, both
        // get 50.
        boolean stereoSound = sharedPreferences.getBoolean("stereo_sound", true);

        metronomePlayer.setVolumes(1.0f, 1.0f, 1.0f, 1.0f);

        SoundBankPreview.playSingleVoice(
          metronomeBank,
          stereoSound ? 40 : 50,
          instrumentBank,
          stereoSound ? 60 : 50,
          metronomePlayer
        );
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // A fresh engine is created and started on each onStart with the app's audio config, so
    // previews work only while the screen is visible.
    metronomePlayer = new AudioEngine(null, 50, 50, null, 50, app.getAudioConfig(), -1);
    metronomePlayer.start();
  }

  @Override
  public void onStop() {
    if( metronomePlayer != null ) {
      try {
        // If the engine has not finished loading, it is only marked for release once loading
        // completes.
        metronomePlayer.stop(50);
        // Release now if possible, otherwise once the player is loaded
        if( metronomePlayer.isLoaded() )
          metronomePlayer.release();
        else
          metronomePlayer.releasePending = true;
      } catch( Exception ignore ) {
      } finally {
        // Cleared in finally even if stopping throws, so a stopped engine is never reused.
        metronomePlayer = null;
      }
    }
    super.onStop();
  }
}
