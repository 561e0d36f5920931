package unnamed;

/**
 * A dialog button callback: the builder calls it when its button is pressed, with the dialog
 * shown. The dialog is dismissed afterwards.
 */
public interface ClickableCallback {

	void onClick(AppDialog dialog);
}
