package unnamed;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.BaseFragment;

/**
 * App actions run later on the main thread, picked by kind:
 * 8, cloud data was merged into the local data: the screen on top shows it;
 * 10, a drill screen stopped: the practice achievements follow the count of correct answers;
 * 11, a free-practice configuration was saved: its sync slot (3) is uploaded;
 * 14, the debug menu's "send report": the app crashes on purpose so the report is made.
 */
public final class DelayedAction implements Runnable {

	public final int kind;

	public DelayedAction(int kind) {
		this.kind = kind;
	}

	@Override
	public void run() {
		switch(kind) {
			case 8: {
				CRTActivity activity = App.instance.currentActivity;
				if(activity != null) {
					BaseFragment fragment = activity.getTopFragment();
					if(fragment != null) {
						fragment.onDataChanged();
					}
				}
				break;
			}
			case 10: {
				// Each achievement gets the count capped at its own target: 73 answers give 20,
				// 50, 73, 73 and 73.
				int answered = App.getCachedInt("questions_answered_correctly", 0);
				if(answered > 0) {
					RequestBuilder.setAchievementProgress(R.string.achievement_practice, false, Math.min(answered, 20));
					RequestBuilder.setAchievementProgress(R.string.achievement_additional_practice, false, Math.min(answered, 50));
					RequestBuilder.setAchievementProgress(R.string.achievement_further_practice, false, Math.min(answered, 100));
					RequestBuilder.setAchievementProgress(R.string.achievement_and_even_further_practice, false, Math.min(answered, 500));
					RequestBuilder.setAchievementProgress(R.string.achievement_makes_perfect, false, Math.min(answered, 1000));
				}
				break;
			}
			case 11:
				SyncTask.getInstance().schedule(3);
				break;
			case 14:
				throw new RuntimeException("Crash requested from the debug menu to send a report");
			default:
				break;
		}
	}
}
