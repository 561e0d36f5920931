package unnamed;

/** An AppDialog built from a builder; shown with show(). */
public class DialogWrapper extends AppDialog {

	public DialogWrapper(AlertDialogBuilder builder) {
		super(builder);
	}
}
