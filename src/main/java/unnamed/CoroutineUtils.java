package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APIUser;

/**
 * Whether the home screen may show its promotional info cards (rate the app, other apps, cloud
 * sync). A student signed in to a class account gets a home screen set up by the teacher, without
 * them.
 */
public final class CoroutineUtils {

    private CoroutineUtils() { }

    public static boolean isBlocked() {
        APIUser user = App.instance.getSessionState().user;
        return user != null && user.isAStudent();
    }
}
