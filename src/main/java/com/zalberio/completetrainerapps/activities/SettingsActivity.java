/*
 * Hosts the settings screen and picks its layout by checking for preference_content_container;
 * showPreferenceFragment uses the same check to decide where a chosen page goes. The theme, the
 * locale override and the sample rate all come from App.instance, so that singleton must exist
 * before this activity is attached. An AudioEngine lives from onStart to onStop. Each pause saves
 * the app info and reapplies the locale.
 */
package com.zalberio.completetrainerapps.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import unnamed.AudioEngine;
import unnamed.ActionClickListener;
import unnamed.BackPressedCallback;
import unnamed.Base64Codec;
import unnamed.Constants;
import unnamed.HeadersFragment;
import unnamed.MainSettingsFragment;
import unnamed.PreferencePageFragment;
import unnamed.ViewLayoutHelper;

/**
 * Activity that contains the "Settings" screen. It either uses {@link MainSettingsFragment}, or if
 * the layout has a content container, it shows a {@link HeadersFragment} and a preference page
 * side by side.
 */
public class SettingsActivity extends AppCompatActivity {
    public static final int PLACEHOLDER_FLAG = 0;


    /**
     * Created and started in onStart, torn down and set to null in onStop.
     */
    public AudioEngine audioSession;

    @Override
    public final void attachBaseContext(Context newBase) {
        // Passing an empty Configuration makes the override below run at attach time, so
        // App.instance.overrideConfigurationLocale can adjust it before any resources are read.
        super.attachBaseContext(newBase);
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(App.instance.overrideConfigurationLocale(overrideConfiguration));
    }

    /**
     * Shows the fragment named by the preference, with the preference's extras as its arguments
     * (getExtras creates them when there are none). The two-pane layout replaces the content
     * pane. The single-pane layout replaces the whole settings container.
     */
    public final void showPreferenceFragment(Preference preference) {
        Bundle args = preference.getExtras();

        FragmentFactory fragmentFactory = getSupportFragmentManager().getFragmentFactory();

        Fragment fragment = fragmentFactory.instantiate(getClassLoader(), preference.getFragment());
        fragment.setArguments(args);

        // The two-pane replacement is not put on the back stack. Only the single-pane replacement
        // below is.
        if (findViewById(R.id.preference_content_container) != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction backStackRecord = fm.beginTransaction();
            backStackRecord.replace(R.id.preference_content_container, fragment, null);
            backStackRecord.commit();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction backStackRecord = fm.beginTransaction();
            backStackRecord.replace(R.id.settings_container, fragment, null);
            // In the single-pane path the page goes on the back stack, so back returns to the
            // list of pages. (The first commit held FragmentTransaction.addToBackStack inlined;
            // see SettingsActivity.lib.java.)
            backStackRecord.addToBackStack(null);
            backStackRecord.commit();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String tag = Constants.TAG;

        // The theme is set before super.onCreate so that the views inflated afterwards use it.
        if (App.instance.isDarkMode()) {
            setTheme(R.style.Theme_App_Dark_Settings);
        } else {
            setTheme(R.style.Theme_App_Settings);
        }
        // Passing null instead of savedInstanceState hands no saved state to the superclass. The
        // transactions below rebuild the panes on every creation.
        super.onCreate(null);

        setContentView(R.layout.activity_settings);
        ViewLayoutHelper.setUpActivity(this, false);

        // In the two-pane layout, the content pane starts out showing the pref_general page next
        // to the headers.
        if (findViewById(R.id.preference_content_container) != null) { // Two headers layout
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction backStackRecord = fm.beginTransaction();
            backStackRecord.replace(R.id.preference_headers_container, new HeadersFragment(), null);
            backStackRecord.replace(R.id.preference_content_container, new PreferencePageFragment(R.xml.pref_general), null);
            backStackRecord.commit();
        } else { // Single header with buttons layout
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction backStackRecord = fm.beginTransaction();
            backStackRecord.replace(R.id.settings_container, new MainSettingsFragment(), null);
            backStackRecord.commit();
        }

        // Each view lookup here is null-checked because the two layouts need not contain the same
        // views.
        Toolbar actionBar = findViewById(R.id.action_bar);
        if (actionBar != null) {
            setSupportActionBar(actionBar);
            actionBar.setNavigationOnClickListener(
                    new ActionClickListener(14, this)
            );
        }

        View actionBarWrapper = findViewById(R.id.action_bar_wrapper);
        if (actionBarWrapper != null) {
            ViewLayoutHelper.applyInsets(actionBarWrapper, "ActionBarWrapper", true, true, true, false);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registered with this activity as lifecycle owner, so the dispatcher uses the callback
        // only while the activity is started and drops it on destroy.
        getOnBackPressedDispatcher().addCallback(
            this,
            new BackPressedCallback(2, this)
        );
    }

    @Override
    public final void onStart() {
        String tag = Constants.TAG;

        super.onStart();

        // A fresh engine is built and started on every onStart, using the app's output sample
        // rate. onStop releases it, so each start gets its own engine.
        audioSession = new AudioEngine(
                null,
                50,
                null,
                50,
                App.instance.getOutputSampleRate(),
                -1
        );
        audioSession.start2();
    }

    @Override
    public final void onResume() {
        String tag = Constants.TAG;

        super.onResume();
    }

    @Override
    public final void onPause() {
        String tag = Constants.TAG;

        super.onPause();
        // The app info is saved on every pause, before the locale is reapplied.
        Base64Codec.saveAppInfo(App.instance.appInfo);

        // apply the current locale when the user exits this activity
        App.instance.applyLocale();
    }

    @Override
    public final void onStop() {
        String tag = Constants.TAG;

        super.onStop();

        // All sessions are asked to stop first. The engine itself is stopped only once
        // allSessionsFinished reports true; otherwise started is set to true. The finally clears
        // audioSession on every path, including an exception.
        if (audioSession != null) {
            try {
                audioSession.stopAllSessions();
                if (audioSession.allSessionsFinished()) {
                    audioSession.stop();
                } else {
                    audioSession.started = true;
                }
            } catch (Exception ignore) {
                return;
            } finally {
                audioSession = null;
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        String tag = Constants.TAG;

        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                // Escape goes through the back dispatcher, so it gets the same handling as a back
                // press, including the registered callback.
                getOnBackPressedDispatcher().onBackPressed();
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onDestroy() {
        String tag = Constants.TAG;

        super.onDestroy();
    }
}
