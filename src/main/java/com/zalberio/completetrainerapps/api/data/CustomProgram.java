package com.zalberio.completetrainerapps.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom training program as stored on the device and on the server. A program holds either
 * chapters of drills (withChapters) or a plain list of drills. The alternative name and description
 * are what users other than the creator see, when they are set.
 */
public class CustomProgram {
    public String uid;
    public String shareUID;
    public int creator;
    public long version;
    public String name = "";
    public String altName = "";
    public String description = "";
    public String altDescription = "";
    public int color = 1;
    public String image = "level1";
    public boolean customImage;
    public boolean withChapters = true;
    public boolean scoring = true;
    public boolean leaderboards = true;
    public boolean stars = true;
    public int requiredStars = 3;
    public boolean progressiveUnlocking = true;
    public boolean displayProgression = true;
    public boolean freeToPlay;
    public boolean markedForDeletion;
    public long scoresResetId;
    public long scoresSyncId;
    public List<CustomProgramChapter> chapters = new ArrayList<>();
    public List<CustomProgramDrill> drills = new ArrayList<>();

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public String getShareUID() {
        return shareUID;
    }

    public void setShareUID(String shareUID) {
        this.shareUID = shareUID;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Gives the program a new version, later than both the clock and the previous version.
     */
    public void setVersion() {
        version = Math.max(version + 1, System.currentTimeMillis());
    }

    /**
     * Sets the version as given; a lower one marks the local copy as older than the server's.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAltDescription() {
        return altDescription;
    }

    public void setAltDescription(String altDescription) {
        this.altDescription = altDescription;
    }

    /**
     * The creator sees the name; anyone else (or -1, nobody in particular) sees the alternative
     * name when one is set.
     */
    public String getDisplayName(int userUid) {
        if (userUid == creator || altName == null || altName.trim().isEmpty()) {
            return name;
        }
        return altName;
    }

    /**
     * Like getDisplayName, for the description.
     */
    public String getDisplayDescription(int userUid) {
        if (userUid == creator || altDescription == null || altDescription.trim().isEmpty()) {
            return description;
        }
        return altDescription;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isCustomImage() {
        return customImage;
    }

    public void setIsCustomImage(boolean customImage) {
        this.customImage = customImage;
    }

    public boolean isWithChapters() {
        return withChapters;
    }

    public void setWithChapters(boolean withChapters) {
        this.withChapters = withChapters;
    }

    public boolean isScoringEnabled() {
        return scoring;
    }

    public void setScoringEnabled(boolean scoring) {
        this.scoring = scoring;
    }

    public boolean areLeaderboardsEnabled() {
        return scoring && leaderboards;
    }

    public void setLeaderboardsEnabled(boolean leaderboards) {
        this.leaderboards = leaderboards;
    }

    public boolean areStarsEnabled() {
        return scoring && stars;
    }

    public void setStarsEnabled(boolean stars) {
        this.stars = stars;
    }

    public int getRequiredStars() {
        return requiredStars;
    }

    public void setRequiredStars(int requiredStars) {
        this.requiredStars = requiredStars;
    }

    /**
     * Progression exists when stars are on and a drill needs at least one star to pass.
     */
    public boolean isProgressionEnabled() {
        return areStarsEnabled() && requiredStars > 0;
    }

    public boolean isProgressivelyUnlocked() {
        return progressiveUnlocking;
    }

    public void setProgressiveUnlocking(boolean progressiveUnlocking) {
        this.progressiveUnlocking = progressiveUnlocking;
    }

    public boolean isProgressionDisplayed() {
        return displayProgression;
    }

    public void setDisplayProgression(boolean displayProgression) {
        this.displayProgression = displayProgression;
    }

    public boolean isFreeToPlay() {
        return freeToPlay;
    }

    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion) {
        this.markedForDeletion = markedForDeletion;
    }

    public long getScoresResetId() {
        return scoresResetId;
    }

    public void setScoresResetId(long scoresResetId) {
        this.scoresResetId = scoresResetId;
    }

    public long getScoresSyncId() {
        return scoresSyncId;
    }

    public void setScoresSyncId(long scoresSyncId) {
        this.scoresSyncId = scoresSyncId;
    }

    public ArrayList<CustomProgramChapter> getChapters() {
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        return (ArrayList<CustomProgramChapter>) chapters;
    }

    public ArrayList<CustomProgramDrill> getDrills() {
        if (drills == null) {
            drills = new ArrayList<>();
        }
        return (ArrayList<CustomProgramDrill>) drills;
    }

    public CustomProgramChapter getChapter(String chapterUid) {
        for (CustomProgramChapter chapter : getChapters()) {
            if (chapter.getUID() != null && chapter.getUID().equals(chapterUid)) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * The chapter's position counted from 1, or 0 when the program does not hold it.
     */
    public int getChapterNumber(String chapterUid) {
        ArrayList<CustomProgramChapter> list = getChapters();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUID() != null && list.get(i).getUID().equals(chapterUid)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * A drill of the program's own list (not of its chapters).
     */
    public CustomProgramDrill getDrill(String drillUid) {
        for (CustomProgramDrill drill : getDrills()) {
            if (drill.getUID() != null && drill.getUID().equals(drillUid)) {
                return drill;
            }
        }
        return null;
    }

    /**
     * The drill's position in the program's own list, counted from 1, or 0 when it is not there.
     */
    public int getDrillNumber(String drillUid) {
        ArrayList<CustomProgramDrill> list = getDrills();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUID() != null && list.get(i).getUID().equals(drillUid)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The number of drills of the program, in all its chapters.
     */
    public int getNumberOfDrills() {
        if (!withChapters) {
            return getDrills().size();
        }
        int count = 0;
        for (CustomProgramChapter chapter : getChapters()) {
            count += chapter.getDrills().size();
        }
        return count;
    }

    /**
     * The chapter that holds the drill, or null.
     */
    public CustomProgramChapter getDrillChapter(String drillUid) {
        for (CustomProgramChapter chapter : getChapters()) {
            if (chapter.getDrill(drillUid) != null) {
                return chapter;
            }
        }
        return null;
    }
}
