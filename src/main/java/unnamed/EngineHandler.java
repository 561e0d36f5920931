package unnamed;

import android.content.Context;

import com.zalberio.completetrainerapps.App;

/**
 * The handler the app installs in AudioEngineUtils before creating an AudioEngine. It gives the
 * engine the application context. kind is the app's engine configuration (App passes 4).
 */
public final class EngineHandler {
    public final int kind;

    public EngineHandler(int kind) {
        this.kind = kind;
    }

    public final Context getContext() {
        return App.instance.getApplicationContext();
    }
}
