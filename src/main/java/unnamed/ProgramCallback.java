package unnamed;

/**
 * Told when a program fetched from the server (CustomProgramManager.fetchProgram) is stored: the
 * screen waiting for it reloads, through ActionRunnable kind 18 on the main thread.
 */
public class ProgramCallback {

    public interface Reloadable {
        void reload();
    }

    public final Reloadable fragment;

    public ProgramCallback(Reloadable fragment) {
        this.fragment = fragment;
    }
}
