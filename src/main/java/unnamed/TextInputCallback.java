package unnamed;

import android.text.Editable;

/**
 * Told the text confirmed in an input dialog (the user name of the account screen).
 */
public interface TextInputCallback {
    void onUserNameEdited(Editable text);
}
