/*
 * Shows the invalid-installation layout and attaches an AddStaffClickListener, built with this
 * activity, to its invalid_installation_button.
 */
package com.zalberio.completerhythmtrainer;

import android.os.Bundle;

import ui.BaseActivity;

public class InvalidInstallationActivity extends BaseActivity {

	public final static int initialState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invalid_installation);

		findViewById(R.id.invalid_installation_button)
				.setOnClickListener(new AddStaffClickListener(this));

	}
}
