package com.zalberio.completetrainerapps.api.data;

import unnamed.CustomDrill;

/**
 * One drill of a custom program: the serialized custom drill, its version (bumped on every edit)
 * and its scoring version (bumped when a change invalidates the scores made on it).
 */
public class CustomProgramDrill {
    public String uid;
    public long version;
    public long scoringVersion;
    public String customDrill;

    /**
     * Parsed form of customDrill, kept while the string is unchanged; not serialized.
     */
    public transient CustomDrill parsedCustomDrill;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Gives the drill a new version, later than both the clock and the previous version.
     */
    public void setVersion() {
        version = Math.max(version + 1, System.currentTimeMillis());
    }

    public long getScoringVersion() {
        return scoringVersion;
    }

    public void setScoringVersion() {
        scoringVersion = Math.max(scoringVersion + 1, System.currentTimeMillis());
    }

    public CustomDrill getCustomDrill() {
        if (parsedCustomDrill == null && customDrill != null) {
            parsedCustomDrill = new CustomDrill(customDrill);
        }
        return parsedCustomDrill;
    }

    public void setCustomDrillString(String customDrill) {
        this.customDrill = customDrill;
        parsedCustomDrill = null;
    }
}
