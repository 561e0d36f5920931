// Not built. Two lines of OptionsFragment.onCreateView kept here unchanged: they read
// application.settings.defaultSetting into a local that nothing reads (the name and description
// defaults come from the drill), and the main version's App has no such setting.

		int defaultDefaultSettings = application.settings.defaultSetting;
		defaultDefaultSettings = application.settings.defaultSetting;
