/*
 * A free practice configuration as plain mutable fields. clone gives a copy whose staff list and
 * bar lists are new, with every bar cloned and each copied staff's caches rebuilt once its bars
 * are in, while the metronome and instrument objects stay shared between original and copy.
 * toString prints each sound by its name rather than the object itself, so log lines stay short.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A free practice configuration: tempo, options, sounds, volumes and the staffs to play. It is
 * saved and loaded by FreePracticeFragment.savePreferences and loadPreferences.
 */
public final class StaffModel {
    public int tempo;
    // Two voices: each staff is a two-staff system played by instrument1 and instrument2
    public boolean twoVoices;
    public boolean loop;
    public boolean swingEighths;
    public boolean multipleTimeSignatures;
    public boolean countOff;
    public boolean abbreviatedCountOff;
    public MetronomeSound metronome;
    // The one-voice instrument
    public Instrument instrument;
    // The two-voice instruments
    public Instrument instrument1;
    public Instrument instrument2;
    public float metronomeVolume;
    public float instrumentVolume;
    public float instrument1Volume;
    public float instrument2Volume;
    // BarTimeline objects, played one after the other
    public ArrayList staffs;

    /**
     * Leaves every field at its Java default: zero tempo and volumes, false flags, and null sounds
     * and staffs.
     */
    public StaffModel() {
    }

    public StaffModel(int tempo, boolean twoVoices, boolean loop, boolean swingEighths,
                      boolean multipleTimeSignatures, boolean countOff, boolean abbreviatedCountOff,
                      MetronomeSound metronome, Instrument instrument, Instrument instrument1,
                      Instrument instrument2, float metronomeVolume, float instrumentVolume,
                      float instrument1Volume, float instrument2Volume, ArrayList staffs) {
        this.tempo = tempo;
        this.twoVoices = twoVoices;
        this.loop = loop;
        this.swingEighths = swingEighths;
        this.multipleTimeSignatures = multipleTimeSignatures;
        this.countOff = countOff;
        this.abbreviatedCountOff = abbreviatedCountOff;
        this.metronome = metronome;
        this.instrument = instrument;
        this.instrument1 = instrument1;
        this.instrument2 = instrument2;
        this.metronomeVolume = metronomeVolume;
        this.instrumentVolume = instrumentVolume;
        this.instrument1Volume = instrument1Volume;
        this.instrument2Volume = instrument2Volume;
        this.staffs = staffs;
    }

    /**
     * The staffs list is copied, and each staff gets a copy of its bar list holding clones of the
     * bars, so later edits of this configuration don't reach the copy.
     */
    @Override
    public final StaffModel clone() {
        // Stays null when this configuration has no staffs, so the copy then also has null staffs,
        // not an empty list.
        ArrayList staffsCopy = null;
        if (staffs != null) {
            staffsCopy = new ArrayList(staffs.size());
            for (Object o : staffs) {
                BarTimeline staff = (BarTimeline) o;
                // The copy starts from the same grandStaff setting; each flag after it is copied
                // field by field rather than by cloning the staff.
                BarTimeline copy = new BarTimeline(staff.grandStaff);
                copy.visible = staff.visible;
                copy.plain = staff.plain;
                copy.endsTied = staff.endsTied;
                copy.hasFalloutNote = staff.hasFalloutNote;
                copy.timeSignatureOverride = staff.timeSignatureOverride;
                // A staff whose bar list is null gives a copy with no bars added.
                if (staff.bars != null) {
                    for (Object bar : staff.bars) {
                        copy.addBar(((com.zalberio.musictheory.Bar) bar).clone());
                    }
                }
                // Runs only after every cloned bar has been added, so the copy's caches come from
                // its full bar list and not from a partial one.
                copy.rebuildCaches();
                staffsCopy.add(copy);
            }
        }
        // Primitives are copied by value, but metronome, instrument, instrument1 and instrument2
        // are the same objects as in this configuration, so a change made inside one of them shows
        // in both.
        return new StaffModel(tempo, twoVoices, loop, swingEighths, multipleTimeSignatures, countOff,
                abbreviatedCountOff, metronome, instrument, instrument1, instrument2, metronomeVolume,
                instrumentVolume, instrument1Volume, instrument2Volume, staffsCopy);
    }

    @Override
    public final String toString() {
        // A missing sound prints as null; staffs prints through the list's own toString, which
        // calls each BarTimeline's toString in turn.
        return "StaffModel{" +
                "tempo=" + tempo +
                ", twoVoices=" + twoVoices +
                ", loop=" + loop +
                ", swingEighths=" + swingEighths +
                ", multipleTimeSignatures=" + multipleTimeSignatures +
                ", countOff=" + countOff +
                ", abbreviatedCountOff=" + abbreviatedCountOff +
                ", metronome=" + (metronome != null ? metronome.name : null) +
                ", instrument=" + (instrument != null ? instrument.soundName : null) +
                ", instrument1=" + (instrument1 != null ? instrument1.soundName : null) +
                ", instrument2=" + (instrument2 != null ? instrument2.soundName : null) +
                ", metronomeVolume=" + metronomeVolume +
                ", instrumentVolume=" + instrumentVolume +
                ", instrument1Volume=" + instrument1Volume +
                ", instrument2Volume=" + instrument2Volume +
                ", staffs=" + staffs +
                '}';
    }
}
