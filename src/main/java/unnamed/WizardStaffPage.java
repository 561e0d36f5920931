/*
 * Wizard page that renders a short score on a staff and, when the staff is enabled, plays it
 * through the app's audio engine while the page is visible. setupScore builds and renders the bar
 * timeline and then sets staffReady; before that, onVisibilityChanged only posts a
 * StaffPostRunnable after 100 ms. Each playback stops every session and starts a new one whose id
 * is stored in currentId; resetPage and stopPlayback look that id up to stop it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.displayonce.pages.Wizard_Drill_1_10_2_1;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.Bar;

import java.util.ArrayList;

public abstract class WizardStaffPage extends WizardPage {




	public BarTimeline staffScore;
	public boolean showStaff;
	public boolean showNotes;
	public boolean dimmed;
	public boolean staffReady;

	



	public String currentId;
	/**
	 * Created on first playback and given the source ids of track 1 each time playback starts.
	 */
	public ArrayList noteList;



    @Override
	public final int getLayoutResId() {
		return R.layout.fragment_wizard_with_staff_view;
	}




	
	@Override
	public final void bindView(ViewGroup root) {
		((TextView) root.findViewById(R.id.wizard_text)).setText(text);
		// Deferred to a later pass of the UI thread instead of running during binding.
		root.post(new ChangeRunnable(12,this, root));
	}
	
	@Override
	public final void resetPage(ViewGroup root) {
		
		if (showStaff) {
			// Stop whatever is playing right now
			AudioEngine myAudioEngine = App.instance.rebuildAudioStream(false);
			AudioSession runningSession = myAudioEngine.findSession(currentId);
			// When no session matches currentId nothing is stopped, but the staff cursor is still
			// reset.
			if (runningSession != null) {
				myAudioEngine.stopSession(runningSession);
			}
			
			// And reset the staff
			((StaffView) root.findViewById(R.id.wizard_staff_view)).updateCursor(null, 0L);
					
		} 
	}
	
	@Override
	public final void onVisibilityChanged(final ViewGroup root, boolean visible) {
	
		// Before setupScore has run there is no score, so the check is posted again after 100 ms
		// with the same visibility and root.
		if (!staffReady) {
			// Try again in 100ms
			App.instance.getMainHandler().postDelayed(new StaffPostRunnable(this,visible, root), 100);
			return;
		}

		if (!visible || !showStaff) {
			return;
		}
		
		final StaffView staffView = (StaffView) root.findViewById(R.id.wizard_staff_view);
		AudioEngine myAudioEngine = App.instance.rebuildAudioStream(false);
		
		// Stops every session, not only this page's, before the new one starts.
		myAudioEngine.stopAllSessions();
		
		AudioSession scoreSession = myAudioEngine.createSession();
		currentId = scoreSession.id;
		setupStaff(myAudioEngine, scoreSession, staffView);
		
		// The note list gets the ids of the sources the score plays on track 1.
		if (noteList == null) {
			noteList = new ArrayList();
		}

		scoreSession.collectSourceIds(noteList, 1);
	}

	@Override
	public final void stopPlayback() {
	
		AudioEngine myAudioEngine = App.instance.rebuildAudioStream(false);
		AudioSession runningSession = myAudioEngine.findSession(currentId);
		if (runningSession != null) {
			myAudioEngine.stopSession(runningSession);
		}
	}
	
	public final void setupStaff(AudioEngine audioEngine, AudioSession session, final StaffView staffView) {

		audioEngine.scheduleBars(session, false, showNotes, (showNotes) ? 6 : 0, dimmed, 0L, staffScore.bars);

		// The callback is registered before startSession, so it is in place from the start of
		// playback.
		audioEngine.addCallback(new StaffPlaybackCallback( this,session, audioEngine, staffView));

		
		audioEngine.startSession(session);
	}

	public final void setupScore(View contentView, boolean showStaff, boolean showNotes, boolean dimmed, Bar... scoreBars) {

		this.showStaff = showStaff;
		this.showNotes = showNotes;
		this.dimmed = dimmed;
		
		// The timeline is replaced on every call, and rebuildCaches runs once all bars have been
		// added.
		staffScore = new BarTimeline(false);		
		staffScore.visible = true;
		staffScore.plain = true;

		for (Bar bar : scoreBars) {
			 staffScore.addBar(bar);
		}
		
		staffScore.rebuildCaches();  
		
		StaffView staffView = (StaffView) contentView.findViewById(R.id.wizard_staff_view);

		StaffRenderer staffRenderer = new StaffRenderer(contentView.getContext(), App.instance.selectSoundEngine(null),false);

		// Sized from the staff view's current width and height, which Android reports as 0 until
		// the view has been laid out.
		staffRenderer.onSizeChanged(staffView.getWidth(), staffView.getHeight());
		staffRenderer.renderToView(staffScore, staffView);
		if (showStaff) {
			// Only a playable staff gets a click listener.
			staffView.setOnClickListener(new StaffClickListener(5, this,staffView));
		}
		
		// Set last, so onVisibilityChanged plays only after the score and renderer exist.
		staffReady = true;
	}
	
	public abstract void onContentCreated(View contentView);

	public boolean isWizardDrillPage() {
		// True for that page class and any of its subclasses.
		return this instanceof Wizard_Drill_1_10_2_1;
    }
}
