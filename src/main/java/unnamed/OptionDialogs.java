package unnamed;

import android.app.Activity;

import com.zalberio.completerhythmtrainer.R;

/**
 * The options list of the account screen: rename, leave the school, delete the account. The
 * action of the picked item runs once the list closes.
 */
public final class OptionDialogs {

    private OptionDialogs() { }

    public static void show(Activity activity, final Runnable rename, final Runnable leaveSchool, final Runnable delete) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setItems(activity.getString(R.string.dialog_rename), activity.getString(R.string.dialog_leave),
                activity.getString(R.string.dialog_delete));
        builder.setSingleChoice(-1, new SelectionListener() {
            @Override
            public void onSelected(int index) {
                switch (index) {
                    case 0: rename.run(); break;
                    case 1: leaveSchool.run(); break;
                    case 2: delete.run(); break;
                    default: break;
                }
            }
        });
        builder.show();
    }
}
