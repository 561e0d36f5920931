/*
 * Shows the invalid-installation layout and wires its one button to an ActionClickListener built
 * around this activity; what a click does is up to that listener.
 */
package com.zalberio.completetrainerapps.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalberio.completerhythmtrainer.R;

import unnamed.ActionClickListener;

/**
 * This Activity is launched when the installation of the app is invalid.
 */
public class InvalidInstallationActivity extends AppCompatActivity {
    public static final int PLACEHOLDER_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_installation);

        findViewById(R.id.invalid_installation_button).setOnClickListener(
                new ActionClickListener(7, this));
    }
}
