package unnamed;

/** An AppDialog built from a builder; shown with show(). */
public class DialogWindow extends AppDialog {

	public DialogWindow(AlertDialogBuilder builder) {
		super(builder);
	}
}
