package unnamed;

/**
 * Defaults shared by the home screen, free practice, polyrhythms and the custom drill shortcut.
 */
public final class ShortcutConstants {

    private ShortcutConstants() { }

    /**
     * Home cards in display order, used when the user has no home customization of their own.
     */
    public static final String[] DEFAULT_HOME_CARDS = {
            "classic_mode", "arcade_mode", "polyrhythms", "free_practice", "custom_training",
            "achievements", "leaderboards"
    };
    public static final String[] DEFAULT_HOME_CUSTOMIZATION = DEFAULT_HOME_CARDS;

    /**
     * The first screen of a new custom drill. It is the one custom drill screen that may open
     * without a drill.
     */
    public static final Destination DEFAULT_TARGET = Destination.TYPE_SELECT;
    public static final Destination activeShortcut = DEFAULT_TARGET;

    // Sounds of free practice and polyrhythms before the user picks their own: the "classic"
    // metronome, and the settings' default instrument for one voice or the first voice and its
    // second-voice instrument for the other.
    public static final MetronomeSound DEFAULT_METRONOME = MetronomeSound.CLASSIC;
    public static final Instrument DEFAULT_INSTRUMENT = Instrument.defaultInstrument;
    public static final Instrument DEFAULT_INSTRUMENT1 = Instrument.defaultInstrument;
    public static final Instrument DEFAULT_INSTRUMENT2 = Instrument.defaultSecondVoiceInstrument;
}
