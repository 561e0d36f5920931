package unnamed;

import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.completetrainerapps.widget.StaffView;

import java.util.List;

/**
 * Draws a fixed question into its staff view, posted so that it runs once the view has its size.
 */
public final class StaffDrawRunnable implements Runnable {
    public final FixedQuestionsFragment fragment;
    public final StaffView staffView;
    public final List question;

    public StaffDrawRunnable(FixedQuestionsFragment fragment, StaffView staffView, List question) {
        this.fragment = fragment;
        this.staffView = staffView;
        this.question = question;
    }

    @Override
    public void run() {
        fragment.questionRenderer.renderToView(fragment.buildStaffModel(question, false), staffView);
    }
}
