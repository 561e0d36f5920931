/*
 * Defines a fixed catalogue of instrument sound descriptors, each with a sound name, polyphony,
 * gain and sustain setting, grouped into primary, secondary and percussion arrays. fromName
 * resolves a stored name back to one of these shared instances by searching the three arrays.
 * isMelodic depends on the same arrays, so moving an instrument between arrays changes both lookup
 * order and melodic status. getLocalizedName turns the sound name into a string resource key.
 */
package unnamed;

// Management of available instruments
public final class Instrument {
    public static final Instrument PIANO = new Instrument("piano", 8, 0.34f, true);
    private static final Instrument STACCATO_PIANO = new Instrument("staccato_piano", 8, 0.34f, false);
    public static final Instrument GUITAR = new Instrument("guitar", 8, 0.18f, true);
    public static final Instrument PIZZICATO_VIOLIN = new Instrument("pizzicato_violin", 5, 0.3f, false);
    private static final Instrument CHIPTUNE = new Instrument("chiptune", 8, 0.15f, false);

    private static final Instrument CONGA_HIGH = new Instrument("conga_high", 4, 0.6f, false);
    private static final Instrument CONGA_MEDIUM = new Instrument("conga_medium", 4, 0.6f, false);
    private static final Instrument CONGA_LOW = new Instrument("conga_low", 4, 0.8f, false);
    public static final Instrument KENDANG_HIGH = new Instrument("kendang_high", 4, 0.88f, false);
    public static final Instrument KENDANG_LOW = new Instrument("kendang_low", 4, 0.75f, false);
    private static final Instrument BONGO_HIGH = new Instrument("bongo_high", 4, 0.8f, false);
    private static final Instrument BONGO_LOW = new Instrument("bongo_low", 4, 0.75f, false);
    private static final Instrument DJEMBE = new Instrument("djembe", 4, 0.85f, false);
    private static final Instrument DARABUKA = new Instrument("darabuka", 4, 0.75f, false);
    private static final Instrument CLAVE = new Instrument("clave", 4, 0.7f, false);
    private static final Instrument WOODBLOCK_HIGH = new Instrument("woodblock_high", 4, 0.95f, false);
    private static final Instrument WOODBLOCK_LOW = new Instrument("woodblock_low", 4, 0.5f, false);
    private static final Instrument COWBELL_HIGH = new Instrument("cowbell_high", 3, 0.6f, false);
    private static final Instrument COWBELL_LOW = new Instrument("cowbell_low", 3, 0.6f, false);
    private static final Instrument TAMBOURINE = new Instrument("tambourine", 1, 0.6f, false);
    private static final Instrument HIHAT = new Instrument("hihat", 4, 0.7f, false);
    private static final Instrument SNARE = new Instrument("snare", 4, 1.0f, false);
    private static final Instrument KICK = new Instrument("kick", 4, 0.9f, false);

    /**
     * Only instruments in this array count as melodic in isMelodic, so every secondary and
     * percussion instrument, including PIZZICATO_VIOLIN, reports false.
     */
    public static final Instrument[] primaryInstruments = {PIANO, GUITAR};
    public static final Instrument[] secondaryInstruments = {PIZZICATO_VIOLIN, STACCATO_PIANO, CHIPTUNE};
    /**
     * Private constants such as SNARE stay reachable by callers only through this array and
     * fromName.
     */
    public static final Instrument[] percussionInstruments = {CONGA_HIGH, CONGA_MEDIUM, CONGA_LOW, KENDANG_HIGH, KENDANG_LOW, BONGO_HIGH, BONGO_LOW, DJEMBE, DARABUKA, CLAVE, WOODBLOCK_HIGH, WOODBLOCK_LOW, COWBELL_HIGH, COWBELL_LOW, TAMBOURINE, HIHAT, SNARE, KICK};

    /**
     * The settings' defaults: the instrument of one-voice drills (also the first voice of two-voice
     * drills) and the instrument of the second voice.
     */
    public static final Instrument defaultInstrument = PIANO;
    public static final Instrument defaultSecondVoiceInstrument = PIZZICATO_VIOLIN;

    /**
     * Fixed at 1 for every instance, since the constructor does not set it.
     */
    public final int channels = 1;
    public final String soundName;
    public final int polyphony;
    public final float gain;
    public final boolean sustains;

    /**
     * An instance built here is not added to any array, so fromName cannot return it, though
     * isMelodic still matches it by name.
     */
    public Instrument(String soundName, int polyphony, float gain, boolean sustains) {
        this.soundName = soundName;
        this.polyphony = polyphony;
        this.gain = gain;
        this.sustains = sustains;
    }

    /**
     * Searches primary, then secondary, then percussion, and returns the first name match. It
     * returns null for an unknown name, and also for a null name, because String.equals(null) is
     * false rather than an exception.
     */
    public static Instrument fromName(String name) {
        for (Instrument instrument : primaryInstruments) {
            if (instrument.soundName.equals(name)) return instrument;
        }
        for (Instrument instrument : secondaryInstruments) {
            if (instrument.soundName.equals(name)) return instrument;
        }
        for (Instrument instrument : percussionInstruments) {
            if (instrument.soundName.equals(name)) return instrument;
        }
        return null;
    }

    public final String getLocalizedName() {
        // For PIANO the requested key is "sound_bank_instrument_piano", so each soundName needs a
        // matching resource.
        return AppHelper.getStringResource("sound_bank_instrument_" + soundName);
    }

    /**
     * Compares by soundName rather than identity, so Instrument("guitar", 1, 1f, false) is also
     * melodic.
     */
    public final boolean isMelodic() {
        for (Instrument primaryInstrument : primaryInstruments) {
            if (primaryInstrument.soundName.equals(this.soundName)) return true;
        }
        return false;
    }
}
