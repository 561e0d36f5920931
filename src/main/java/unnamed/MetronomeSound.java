package unnamed;

// Management of available metronome sounds
public final class MetronomeSound {
    /**
     * Each sound has two samples, audio/metronome/<name>/0.flac for the accented first beat and
     * audio/metronome/<name>/1.flac for the other beats (see AudioEngine.setMetronome).
     */
    public static final MetronomeSound CLASSIC = new MetronomeSound("classic", 0.7f);
    public static final MetronomeSound WOODBLOCK = new MetronomeSound("woodblock", 0.8f);
    public static final MetronomeSound ELECTRONIC = new MetronomeSound("electronic", 0.5f);
    public static final MetronomeSound COWBELL = new MetronomeSound("cowbell", 0.6f);

    /**
     * Settings and the polyrhythms screen offer only the first three sounds, so the order matters.
     * Both names refer to the same array.
     */
    public static final MetronomeSound[] all = {CLASSIC, WOODBLOCK, ELECTRONIC, COWBELL};
    public static final MetronomeSound[] sounds = all;

    /**
     * The sound's name, used in its sample paths, its preference value and its string resource.
     * soundName holds the same value.
     */
    public final String name;
    public final String soundName;
    public final float gain;
    /**
     * The polyrhythms screen schedules its subdivision clicks with this value as their gain; it is
     * the sound's gain.
     */
    public final float playbackRate;

    public MetronomeSound(String name, float gain) {
        this.name = name;
        this.soundName = name;
        this.gain = gain;
        this.playbackRate = gain;
    }

    /**
     * Case-sensitive lookup by name. Returns null for an unknown or null name.
     */
    public static MetronomeSound fromName(String name) {
        for (MetronomeSound sound : all) {
            if (sound.name.equals(name)) return sound;
        }
        return null;
    }

    // The settings screens look the sound up by its stored preference value, which is its name.
    public static MetronomeSound fromSoundName(String soundName) {
        return fromName(soundName);
    }

    public final String getLocalizedName() {
        // For example classic gives sound_bank_metronome_classic.
        return AppHelper.getStringResource("sound_bank_metronome_" + name);
    }
}
