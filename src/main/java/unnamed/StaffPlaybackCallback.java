package unnamed;

import com.zalberio.completetrainerapps.widget.StaffView;

/**
 * Moves the cursor over a wizard page's staff while its score plays: from the start of the
 * session the beats are timed from its start time; when the session ends the cursor is cleared and
 * the callback removes itself.
 */
public final class StaffPlaybackCallback implements AudioEngineCallback {

	public final WizardStaffPage page;
	public final AudioSession session;
	public final AudioEngine audioEngine;
	public final StaffView staffView;

	public StaffPlaybackCallback(WizardStaffPage page, AudioSession session, AudioEngine audioEngine, StaffView staffView) {
		this.page = page;
		this.session = session;
		this.audioEngine = audioEngine;
		this.staffView = staffView;
	}

	@Override
	public final void onEngineStarted() {
	}

	@Override
	public final void onEngineStopped() {
	}

	@Override
	public final void onSourceStateChanged(AudioSession changedSession) {
		if (changedSession != session) {
			return;
		}
		if (changedSession.state == 4) {
			audioEngine.removeCallback(this);
			staffView.post(new Runnable() {
				@Override
				public void run() {
					staffView.updateCursor(null, 0L);
				}
			});
			return;
		}
		final BarTimeline staff = page.staffScore;
		staff.shiftTimecodes(changedSession.startTime);
		final long latency = AudioLatency.getLatency(audioEngine);
		staffView.post(new Runnable() {
			@Override
			public void run() {
				staffView.updateCursor(staff.beats, latency);
			}
		});
	}
}
