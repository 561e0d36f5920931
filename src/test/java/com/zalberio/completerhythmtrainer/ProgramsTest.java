/*
 * Drives custom training programs through CRTActivity's screens under Robolectric and checks each
 * outcome against the server through the app's own ApiClient. The static helpers build on each
 * other. openCard opens a home card, and createProgram walks the creation form and returns the
 * server's copy of the new program. addDrill and addElement fill a drills screen, while find and
 * card locate views by their visible text. Screen changes are awaited by polling Host.until on
 * activity.currentFragment, and server state by onServerSoon, because edits reach the server only
 * after a sync. Each test launches the activity and signs in before anything else.
 */
package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.ApiClient;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.completetrainerapps.fragments.MainFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.CustomDrillFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TimeSignaturesFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TypeSelectFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramChaptersFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramDrillsFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramLeaderboardFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomTrainingFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomTrainingWizardFragment;
import com.zalberio.completetrainerapps.fragments.drills.DrillFragment;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.billing.StoreBillingClient;

import unnamed.AppDialog;
import unnamed.CustomProgramManager;
import unnamed.DrillId;
import unnamed.DrillProgress;
import unnamed.MessageDigestHelper;

/**
 * Custom programs from the home screen's card, against the server stand-in. Native graphics, as on
 * a device: the input wheel's icons need measured text.
 */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramsTest {

	/**
	 * Runs after every test so that AccountTest.settleDown can settle the shared host before the
	 * next test launches.
	 */
	@After
	public void settle() {
		AccountTest.settleDown();
	}

	/** Clicks the home card of the given title. */
	static void openCard(CRTActivity activity, int title) {
		// Only direct children of the card list are searched, so a card must be a child of
		// R.id.list_of_cards to be found.
		ViewGroup cards = activity.findViewById(R.id.list_of_cards);
		for(int i = 0; i < cards.getChildCount(); i++) {
			TextView cardTitle = cards.getChildAt(i).findViewById(R.id.card_title);
			// Children without a card_title view are skipped; contentEquals compares the
			// CharSequence from getText with the resource string, whatever its span type.
			if(cardTitle != null && activity.getString(title).contentEquals(cardTitle.getText())) {
				// The fragment before the click is kept so the wait below can tell when navigation
				// has replaced it.
				Object home = activity.currentFragment;
				cards.getChildAt(i).performClick();
				// Waits up to 3 s for a new fragment, then gives the new screen 300 ms to lay out
				// before the caller touches it.
				Host.until(() -> activity.currentFragment != home, 3000);
				Host.run(300);
				return;
			}
		}
		// No matching card fails the test here rather than letting a later lookup fail on a
		// missing view.
		throw new AssertionError("no card " + activity.getString(title));
	}

	/**
	 * Creates a program from the custom training card (the wizard, the program form, the hub) and
	 * opens it; answers it as the stand-in holds it.
	 */
	static CustomProgram createProgram(CRTActivity activity, String name, boolean withChapters) throws Exception {
		// Every call starts from the home screen's custom training card, so the caller must be on
		// the home screen.
		openCard(activity, R.string.custom_training_title);
		activity.findViewById(R.id.create_custom_program).performClick();
		// The done icon is present before it is wired, so the form counts as ready only once the
		// icon has a click listener.
		assertTrue(Host.until(() -> activity.findViewById(R.id.ic_done) != null && activity.findViewById(R.id.ic_done).hasOnClickListeners(), 3000));
		Host.run(1000);
		// Helper overlays are dismissed before the form is filled, so the typing and the done
		// click reach the form itself.
		readHelpers(activity);
		((TextView) activity.findViewById(R.id.custom_program_field_name)).setText(name);
		((SwitchCompat) ((ViewGroup) activity.findViewById(R.id.custom_program_option_with_chapters)).getChildAt(0)).setChecked(withChapters);
		activity.findViewById(R.id.ic_done).performClick();
		// A changed chapter option opens the program; otherwise the screen goes back to the wizard,
		// and the hub lists the program.
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomTrainingWizardFragment || onProgram(activity), 5000));
		// Back on the wizard, the program is reached through the hub. Back may land on the hub or
		// on the home screen, and from home the card is opened again.
		if(activity.currentFragment instanceof CustomTrainingWizardFragment) {
			readHelpers(activity);
			activity.getOnBackPressedDispatcher().onBackPressed();
			assertTrue(Host.until(() -> activity.currentFragment instanceof CustomTrainingFragment
					|| activity.currentFragment instanceof MainFragment, 3000));
			if(activity.currentFragment instanceof MainFragment) {
				openCard(activity, R.string.custom_training_title);
			}
			// Waits for the new program's name to be shown before card() looks it up, because
			// card() needs the title on screen.
			assertTrue(Host.until(() -> find(activity.getWindow().getDecorView(), name) != null, 3000));
			card(activity, name).performClick();
			assertTrue(Host.until(() -> onProgram(activity), 3000));
		}
		// The result of this wait is not asserted; it only gives a pending sync up to 3 s to
		// finish before the server is read.
		Host.until(() -> !App.instance.getSessionState().syncPending, 3000);
		Host.run(300);
		APIUser user = App.instance.getSessionState().user;
		// Lists the signed-in user's programs with that user's id and secret, and returns the
		// first one whose name matches. With duplicate names, the first listed wins.
		for(CustomProgram program : new ApiClient().api.getCustomPrograms(user.getUID(), user.getSecret()).execute().body().data) {
			if(name.equals(program.getName())) {
				return program;
			}
		}
		// A program missing from the server fails here, after the UI steps have passed.
		throw new AssertionError("program not on the stand-in: " + name);
	}

	/**
	 * A program created with chapters opens on the chapters screen, as the first test asserts, and
	 * one without chapters opens on the drills screen; either one counts as being on the program.
	 */
	static boolean onProgram(CRTActivity activity) {
		return activity.currentFragment instanceof CustomProgramChaptersFragment
				|| activity.currentFragment instanceof CustomProgramDrillsFragment;
	}

	/** Taps through the helper overlays shown over the screen, as a user reads them. */
	static void readHelpers(CRTActivity activity) {
		// The overlay is the content view's last child, which is drawn on top. It is clicked until
		// the activity's helperSession is null, with 100 ms after each click for the next overlay
		// to appear.
		while(activity.helperSession != null) {
			ViewGroup content = activity.findViewById(android.R.id.content);
			content.getChildAt(content.getChildCount() - 1).performClick();
			Host.run(100);
		}
	}

	/**
	 * Depth-first search in child order that returns the first shown TextView whose text equals
	 * the given text exactly. Hidden views never match because isShown is false for them, and null
	 * means no match.
	 */
	static View find(View view, String text) {
		if(view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Gives the screen that follows the click a full second, since callers read the new
	 * currentFragment right after.
	 */
	static void next(CRTActivity activity) {
		activity.findViewById(R.id.next).performClick();
		Host.run(1000);
	}

	/** The program as the stand-in holds it, read through the app's own API. */
	static CustomProgram onServer(String uid) throws Exception {
		// Fetches one program by its uid with the signed-in user's credentials, so it reflects
		// only what has already been synced.
		APIUser user = App.instance.getSessionState().user;
		return new ApiClient().api.requestProgram(uid, user.getUID(), user.getSecret()).execute().body().data;
	}

	/**
	 * Like a supplier but allowed to throw, so checks can call the API and chain helpers such as
	 * chapter() directly.
	 */
	interface ServerCheck {
		boolean holds() throws Exception;
	}

	/** Whether the stand-in comes to hold what the check asks for within five seconds. */
	static boolean onServerSoon(ServerCheck check) {
		// Any exception counts as not yet holding, so a failed request or a null chapter is
		// retried until the 5000 ms limit.
		return Host.until(() -> {
			try {
				return check.holds();
			} catch(Exception e) {
				return false;
			}
		}, 5000);
	}

	/** The dialog shown last. */
	static AppDialog dialog() {
		// Casts the most recent of Robolectric's shown dialogs to AppDialog. With no dialog shown
		// yet, get(-1) throws.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return (AppDialog) shown.get(shown.size() - 1);
	}

	/** The card of the given title on the current screen. */
	static View card(CRTActivity activity, String title) {
		// Waits for any pending navigation transaction so the search sees the screen the caller
		// expects.
		Host.until(() -> !unnamed.NavigationManager.getInstance().transactionPending, 3000);
		View view = find(activity.getWindow().getDecorView(), title);
		// The title text has no listener of its own, so the loop climbs parents until it reaches
		// the clickable card. The title must be on screen, because a null from find makes this
		// line throw.
		while(!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * Adds a drill from the program's drills screen in edit mode: a built-in one (level, drill of
	 * its first chapter), which arrives with its config, or, with level 0, a new one in 4/4 with
	 * two rhythm elements.
	 */
	static void addDrill(CRTActivity activity, int level, int drill) {
		// The caller must already be on a drills screen in edit mode, where the floating button
		// opens type selection.
		activity.findViewById(R.id.floating_action_button).performClick();
		assertTrue(Host.until(() -> activity.currentFragment instanceof TypeSelectFragment, 3000));
		Host.run(300);
		// The level spinner is set to index level and the drill spinner to index drill - 1; for
		// (4, 3) that is level index 4 and drill index 2.
		if(level > 0) {
			((Spinner) activity.findViewById(R.id.level)).setSelection(level);
			Host.run(300);
			((Spinner) activity.findViewById(R.id.drill)).setSelection(drill - 1);
			Host.run(300);
		} else {
			((Spinner) activity.findViewById(R.id.type)).setSelection(0);
			Host.run(300);
		}
		next(activity);
		// The step after type selection is the time signatures screen, which the cast requires.
		TimeSignaturesFragment signatures = (TimeSignaturesFragment) activity.currentFragment;
		if(level > 0) {
			// The built-in drill arrives with its time signatures selected.
			DrillConfig builtIn = MessageDigestHelper.toConfig(new DrillId(level, 1, drill));
			// The counts must match and every built-in signature's button must be selected, so the
			// screen shows exactly the built-in drill's time signatures.
			assertEquals(builtIn.timeSignatures.size(), signatures.customDrill.getConfig().timeSignatures.size());
			for(DrillTimeSignature signature : builtIn.timeSignatures) {
				assertTrue(signatures.timeSignatureButtons.get(signature.timeSignature).isSelected());
			}
		} else {
			// The new drill gets 4/4 only. It then gets two elements: one from four clicks of
			// QUARTER and one from eight clicks of EIGHTH.
			signatures.timeSignatureButtons.get(TimeSignature.FOUR_FOUR).performClick();
			next(activity);
			addElement(activity, QUARTER, 4);
			addElement(activity, EIGHTH, 8);
		}
		// Clicks next through every remaining step whose fragment is a CustomDrillFragment; the
		// last click saves the drill and returns to the program.
		while(activity.currentFragment instanceof CustomDrillFragment) {
			next(activity);
		}
		// Callers rely on being back on the program's drills screen, with the new drill listed.
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 3000));
	}

	/**
	 * View ids of buttons inside R.id.rhythm_input_wheel, looked up there by addElement.
	 */
	static final int QUARTER = 556;
	static final int EIGHTH = 557;

	/** Writes a new rhythm element with the wheel button code, clicked times times. */
	static void addElement(CRTActivity activity, int code, int times) {
		// The floating button opens a new element's editor, with the input wheel shown.
		activity.findViewById(R.id.floating_action_button).performClick();
		Host.run(300);
		// The button is looked up within the wheel so that only the wheel's own button with that
		// id is clicked.
		View button = activity.findViewById(R.id.rhythm_input_wheel).findViewById(code);
		for(int i = 0; i < times; i++) {
			button.performClick();
		}
		// Validating stores the element; with times 0, nothing is clicked before validation.
		activity.findViewById(R.id.validate).performClick();
		Host.run(300);
	}

	/**
	 * Reads the program from the server on every call and returns the first chapter with that
	 * name. A null result makes a chained getDrills() throw, which onServerSoon treats as not yet.
	 */
	static CustomProgramChapter chapter(String programUid, String name) throws Exception {
		for(CustomProgramChapter chapter : onServer(programUid).getChapters()) {
			if(chapter.getName().equals(name)) {
				return chapter;
			}
		}
		return null;
	}

	@Test
	public void aProgramGetsChaptersAndDrills() throws Exception {
		// Creates a program with chapters, adds and renames chapters, then adds two drills to one
		// chapter and deletes one. Each result is checked on the server after edit mode is left.
		CRTActivity activity = Host.launch();
		AccountTest.signIn(activity, "dora@example.com", "Dora");
		CustomProgram program = createProgram(activity, "Dora's rhythms", true);
		// A program with chapters opens on its chapters screen.
		assertTrue(activity.currentFragment instanceof CustomProgramChaptersFragment);
		// Left for another app and back, the program's chapters stay on screen, and a chapter
		// still opens its drills below.
		Host.controller.pause().stop();
		Host.run(300);
		Host.controller.restart().resume();
		Host.run(500);
		assertTrue(activity.currentFragment instanceof CustomProgramChaptersFragment);

		// The creator's program has the edit item visible; clicking it switches the screen to edit
		// mode.
		assertTrue(AccountTest.menuItem(activity, R.id.menu_edit).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		Host.run(500);
		// Each chapter is added through the floating button's input dialog, with 1500 ms for it to
		// be listed before the next one.
		for(String name : new String[] {"Basics", "Syncopation"}) {
			activity.findViewById(R.id.floating_action_button).performClick();
			Host.run(500);
			dialog().inputText.setText(name);
			dialog().positiveButton.performClick();
			Host.run(1500);
		}
		card(activity, "Basics").findViewById(R.id.card_rename).performClick();
		Host.run(300);
		// An empty name disables the dialog's positive button, so a chapter cannot be renamed to
		// nothing.
		dialog().inputText.setText("");
		assertFalse(dialog().positiveButton.isEnabled());
		dialog().inputText.setText("First steps");
		dialog().positiveButton.performClick();
		Host.run(500);
		// Leaving edit mode syncs the program.
		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		// Both the renamed chapter and the second one must reach the server.
		assertTrue(onServerSoon(() -> chapter(program.getUID(), "First steps") != null
				&& chapter(program.getUID(), "Syncopation") != null));

		card(activity, "First steps").performClick();
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 5000));
		// The drills screen shows its helper overlays on opening, and they are cleared before edit
		// mode is turned on.
		readHelpers(activity);
		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		Host.run(500);
		// The built-in drill is added first and the new one second, so index 0 is the built-in
		// drill.
		addDrill(activity, 4, 3);
		addDrill(activity, 0, 0);
		CustomProgramDrillsFragment drills = (CustomProgramDrillsFragment) activity.currentFragment;
		assertEquals(2, drills.drills.size());
		// The built-in drill keeps the type of its DrillId.
		assertEquals(new DrillId(4, 1, 3).getType(), drills.drills.get(0).getCustomDrill().type);
		// Deletes the card at index 0, the built-in drill.
		drills.cardEditor.getCardView(0).findViewById(R.id.card_delete).performClick();
		Host.run(500);
		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		// Read after the delete, index 0 is now the drill that was added second.
		String kept = drills.drills.get(0).getUID();
		// The chapter on the server must hold exactly one drill, with the kept drill's uid.
		assertTrue(onServerSoon(() -> chapter(program.getUID(), "First steps").getDrills().size() == 1
				&& kept.equals(chapter(program.getUID(), "First steps").getDrills().get(0).getUID())));
	}

	/**
	 * Prefix to which a share code is appended to form the data of an ACTION_VIEW intent.
	 */
	static final String JOIN_LINK = "https://app.example/join/";

	static String shareCode(CustomProgram program) throws Exception {
		// Read from the server, because the created program returned by createProgram is compared
		// only by uid here.
		return onServer(program.getUID()).getShareUID();
	}

	@Test
	public void aJoinLinkAsksToSignInThenJoins() throws Exception {
		// The creator signs out before the link arrives, so the link is opened while signed out.
		CRTActivity activity = Host.launch();
		AccountTest.signIn(activity, "eve@example.com", "Eve");
		CustomProgram program = createProgram(activity, "Eve's grooves", false);
		String code = shareCode(program);
		AccountTest.signOut(activity);

		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_LINK + code)));
		// Signing in on the screen the link led to continues the join and opens the program's
		// drills screen.
		APIUser finn = AccountTest.signInHere(activity, "finn@example.com", "Finn");
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 5000));
		assertEquals(program.getUID(), ((CustomProgramDrillsFragment) activity.currentFragment).programUID);
		List<String> joined = new ArrayList<>();
		for(CustomProgram each : new ApiClient().api.getCustomPrograms(finn.getUID(), finn.getSecret()).execute().body().data) {
			joined.add(each.getUID());
		}
		// The new member's program list must be exactly the joined program.
		assertEquals(List.of(program.getUID()), joined);
	}

	@Test
	public void aWrongJoinCodeIsAPlainMessage() {
		CRTActivity activity = Host.launch();
		AccountTest.signIn(activity, "gus@example.com", "Gus");
		// A code that matches no program must end in the not-found dialog.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_LINK + "NOSUCH")));
		String title = activity.getString(R.string.custom_program_not_found_title);
		assertTrue(Host.until(() -> dialog().isShowing() && title.contentEquals(dialog().titleText.getText()), 5000));
		assertEquals(activity.getString(R.string.custom_program_not_found), dialog().contentText.getText().toString());
		// The not-found dialog has no buy button, unlike dialogs that offer a purchase.
		assertNull(dialog().findViewById(R.id.button_buy));
	}

	@Test
	public void theSharedTextHoldsTheShareCode() throws Exception {
		CRTActivity activity = Host.launch();
		AccountTest.signIn(activity, "hana@example.com", "Hana");
		CustomProgram program = createProgram(activity, "Hana's beats", false);
		// The share menu opens a screen whose share button is wired only once the code is loaded,
		// hence the wait for its listener.
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		assertTrue(Host.until(() -> activity.findViewById(R.id.button_share) != null
				&& activity.findViewById(R.id.button_share).hasOnClickListeners(), 5000));
		// The shown code must be the share code the server holds.
		assertEquals(shareCode(program), ((TextView) activity.findViewById(R.id.code)).getText().toString());
		activity.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real send intent in EXTRA_INTENT, and the shared text is read from
		// that inner intent.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the message so a failure shows what was shared.
		assertTrue(text, text.contains(shareCode(program)));
		assertTrue(text, text.contains("Hana's beats"));
	}

	@Test
	public void aMembersScoreIsOnTheProgramLeaderboardAndTheCreatorRemovesHim() throws Exception {
		// A purchase is registered with the billing stub before launch, so the app starts with it
		// already bought.
		StoreBillingClient.addPurchase("full_app_unlock_crt", "inapp");
		CRTActivity activity = Host.launch();
		AccountTest.signIn(activity, "kim@example.com", "Kim");
		CustomProgram program = createProgram(activity, "Kim's course", false);
		readHelpers(activity);
		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		Host.run(500);
		addDrill(activity, 4, 3);
		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		// The drill must reach the server before the member joins, so the member's program has one
		// drill.
		assertTrue(onServerSoon(() -> onServer(program.getUID()).getDrills().size() == 1));
		String code = shareCode(program);
		AccountTest.signOut(activity);

		AccountTest.signIn(activity, "leo@example.com", "Leo");
		// The code in lower case is not the program's (unless it has no letter): not found, on
		// the stand-in as in the app; the code typed as shared joins.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_LINK + code.toLowerCase())));
		// With no letter in the code, the lower-case link is the code itself and joins directly,
		// so the retry is skipped.
		if(!code.equals(code.toLowerCase())) {
			String notFound = activity.getString(R.string.custom_program_not_found_title);
			assertTrue(Host.until(() -> dialog().isShowing() && notFound.contentEquals(dialog().titleText.getText()), 5000));
			dialog().dismiss();
			((TextView) activity.findViewById(R.id.code)).setText(code);
			activity.findViewById(R.id.button_join).performClick();
		}
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 5000));
		readHelpers(activity);
		CustomProgramDrillsFragment drills = (CustomProgramDrillsFragment) activity.currentFragment;
		// The member's drill is taken from the list so that its uid and scoring version go with
		// the score.
		CustomProgramDrill drill = drills.drills.get(0);
		drills.cardEditor.getCardView(0).performClick();
		assertTrue(Host.until(() -> activity.currentFragment instanceof DrillFragment, 5000));
		// The drill's end records its result as DrillFragment does when a program drill ends.
		DrillProgress result = new DrillProgress();
		// Score 4200 with three stars is recorded for that drill.
		result.score = 4200;
		result.stars = 3;
		CustomProgramManager manager = App.instance.getAuxState(true);
		manager.getProgramScores(program.getUID()).setScore(drill.getUID(), result, drill.getScoringVersion());
		// The program's scores sync id is set to -1, and the scores are then saved and synced.
		manager.getPrograms().get(program.getUID()).setScoresSyncId(-1L);
		manager.saveScores(program.getUID(), false, true);
		App.instance.getUserSession().syncScores();
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 5000));
		// Waits for the score sync to finish before the leaderboard is opened.
		Host.until(() -> !App.instance.getSessionState().syncPending, 5000);

		((CustomProgramDrillsFragment) activity.currentFragment).cardEditor.getCardView(0).findViewById(R.id.card_score_layout).performClick();
		// The leaderboard must list the member by name once the sync has reached the server.
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramLeaderboardFragment
				&& find(activity.getWindow().getDecorView(), "Leo") != null, 5000));
		assertEquals(activity.getString(R.string.leaderboards_title), ((TextView) activity.findViewById(R.id.flexible_space_title)).getText().toString());
		// The member does not see the remove-user item on the leaderboard.
		assertFalse(AccountTest.menuItem(activity, R.id.menu_remove_user).isVisible());
		AccountTest.signOut(activity);

		// The creator sees the member on the program's leaderboard and removes him there.
		AccountTest.signIn(activity, "kim@example.com", null);
		// The creator reaches the program from the home card, as a returning user would.
		openCard(activity, R.string.custom_training_title);
		card(activity, "Kim's course").performClick();
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 5000));
		readHelpers(activity);
		((CustomProgramDrillsFragment) activity.currentFragment).cardEditor.getCardView(0).findViewById(R.id.card_score_layout).performClick();
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramLeaderboardFragment
				&& find(activity.getWindow().getDecorView(), "Leo") != null, 5000));
		// Only the creator gets the remove-user item.
		assertTrue(AccountTest.menuItem(activity, R.id.menu_remove_user).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_remove_user);
		// The dialog lists exactly one user, the member.
		assertTrue(Host.until(() -> dialog().isShowing() && dialog().listView.getCount() == 1, 5000));
		// Selects the only entry, then confirms.
		dialog().listView.performItemClick(null, 0, 0);
		dialog().positiveButton.performClick();
		APIUser kim = App.instance.getSessionState().user;
		// The program's user list, read with the creator's credentials, must end up empty.
		assertTrue(onServerSoon(() -> new ApiClient().api.getCustomProgramUsers(program.getUID(), kim.getUID(), kim.getSecret())
				.execute().body().data.isEmpty()));
	}
}
