package unnamed;

/**
 * Stores a custom program off the main thread (CustomProgramManager.runInBackground). The second
 * flag saves the scores of the program too, the first the list of program uids (needed when the
 * program was just added).
 */
public final class ProgramRunnable implements Runnable {
    public final CustomProgramManager manager;
    public final String programUid;
    public final boolean saveProgramList;
    public final boolean saveScores;

    public ProgramRunnable(CustomProgramManager manager, String programUid, boolean saveProgramList, boolean saveScores) {
        this.manager = manager;
        this.programUid = programUid;
        this.saveProgramList = saveProgramList;
        this.saveScores = saveScores;
    }

    @Override
    public void run() {
        manager.persistProgram(programUid, saveScores);
        if (saveProgramList) {
            manager.saveProgramList();
        }
    }
}
