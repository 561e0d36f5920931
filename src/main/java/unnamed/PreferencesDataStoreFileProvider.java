/*
 * Lazily supplies the file behind one of two preferences data stores. Index 0 picks the secondary
 * store name and any other index picks the primary; each name resolves to
 * datastore/<name>.preferences_pb under the files directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class PreferencesDataStoreFileProvider extends LambdaBase implements NoArgFunction {
    public final int index;
    public final Context context;

    public PreferencesDataStoreFileProvider(int index, Context context) {
        super(0);
        this.index = index;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0: {
                Context context = this.context;
                String fileName = DataStoreNames.secondaryStoreName.concat(".preferences_pb");
                // The files directory comes from the application context rather than from the
                // context passed in.
                File file = new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
                return file;
            }
            default: {
                Context context = this.context;
                String fileName = DataStoreNames.primaryStoreName.concat(".preferences_pb");
                File file = new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
                return file;
            }
        }
    }
}
