package unnamed;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionManager;

/** Animates the next layout changes of a view group (the served TransitionManager). */
public final class TransitionHelper {

	private TransitionHelper() { }

	/** A null transition uses the default one. */
	public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
		TransitionManager.beginDelayedTransition(sceneRoot, transition);
	}

	public static void beginTransition(ViewGroup sceneRoot, Transition transition) {
		TransitionManager.beginDelayedTransition(sceneRoot, transition);
	}
}
