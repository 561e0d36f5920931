package unnamed;

/**
 * What the user copied or cut in the custom training screens: a program's chapters (allChapters),
 * one chapter, a chapter's or program's drills (allDrills), one drill, or a quick custom drill
 * (extra holds its uid; with allDrills, all the quick custom drills). isCut says whether pasting
 * moves the items instead of copying them.
 */
public final class CustomProgramSelection {
    public final boolean isCut;
    public final String programUid;
    public final String chapterUid;
    public final String drillUid;
    public final String extra;
    public final boolean allChapters;
    public final boolean allDrills;

    public CustomProgramSelection(boolean isCut, String programUid, String chapterUid, String drillUid,
                                  boolean allChapters, boolean allDrills) {
        this.isCut = isCut;
        this.programUid = programUid;
        this.chapterUid = chapterUid;
        this.drillUid = drillUid;
        this.extra = null;
        this.allChapters = allChapters;
        this.allDrills = allDrills;
    }

    /**
     * A quick custom drill (its uid), or with allQuickDrills every quick custom drill.
     */
    public CustomProgramSelection(boolean isCut, String customDrillUid, boolean allQuickDrills) {
        this.isCut = isCut;
        this.programUid = null;
        this.chapterUid = null;
        this.drillUid = null;
        this.extra = customDrillUid;
        this.allChapters = false;
        this.allDrills = allQuickDrills;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The selection is exactly this chapter (or, with a null chapter uid, the program's own
     * drills) of this program, not one of its drills.
     */
    public boolean matches(String programUid, String chapterUid) {
        return same(this.programUid, programUid) && same(this.chapterUid, chapterUid)
                && drillUid == null && !allChapters && !allDrills;
    }

    /**
     * The selection is this drill of this program and chapter.
     */
    public boolean matches(String programUid, String chapterUid, String drillUid) {
        return same(this.programUid, programUid) && same(this.chapterUid, chapterUid)
                && drillUid != null && drillUid.equals(this.drillUid);
    }

    /**
     * One quick custom drill.
     */
    public boolean isQuickDrill() {
        return programUid == null && extra != null && !allDrills;
    }

    /**
     * All the quick custom drills.
     */
    public boolean isAllQuickDrills() {
        return programUid == null && allDrills;
    }

    /**
     * One drill of a program.
     */
    public boolean isProgramDrill() {
        return programUid != null && drillUid != null;
    }

    /**
     * All the drills of a program's chapter (or of a program without chapters).
     */
    public boolean isAllProgramDrills() {
        return programUid != null && allDrills;
    }

    /**
     * One chapter of a program.
     */
    public boolean isChapter() {
        return programUid != null && chapterUid != null && drillUid == null && !allDrills && !allChapters;
    }

    /**
     * All the chapters of a program.
     */
    public boolean isAllChapters() {
        return programUid != null && allChapters;
    }

    public boolean isFromProgram(String programUid) {
        return same(this.programUid, programUid);
    }

    /**
     * The quick custom drill is selected, alone or with all the quick drills.
     */
    public boolean containsQuickDrill(String customDrillUid) {
        return isAllQuickDrills() || (isQuickDrill() && extra.equals(customDrillUid));
    }

    /**
     * The program drill is the one selected.
     */
    public boolean containsDrill(String programUid, String drillUid) {
        return isProgramDrill() && same(this.programUid, programUid) && this.drillUid.equals(drillUid);
    }
}
