package com.zalberio.completetrainerapps.activities;

import android.os.Bundle;

import com.zalberio.completerhythmtrainer.R;

import unnamed.ActionClickListener;
import unnamed.o6;

/**
 * This Activity is launched when the installation of the app is invalid.
 */
public class InvalidInstallationActivity extends o6 {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_installation);

        // This button is the screen's only interactive element. The action code 7 selects what
        // ActionClickListener does.
        findViewById(R.id.invalid_installation_button).setOnClickListener(
                new ActionClickListener(7, this));
    }
}
