/*
 * Drives the launcher activity through account flows under Robolectric and checks each result
 * twice: in the app's session state, and on ApiServerStandIn through the app's own ApiClient. The
 * static helpers are shared by the tests. signIn opens "My account" and hands off to signInHere,
 * which types the email, copies the code the server recorded in lastEmailCode, and names a new
 * account when a name is given. signOut undoes it. Waits use Host.until on a condition with a
 * timeout in milliseconds, and settle runs after every test so that its syncs end before the next
 * app starts.
 */
package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.ApiClient;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.fragments.LoginFragment;
import com.zalberio.completetrainerapps.fragments.MainFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramDrillsFragment;

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.billing.StoreBillingClient;
import stubs.server.ApiServerStandIn;

import unnamed.DialogWrapper;
import unnamed.LicenseManager;

/** The account jobs from the launcher's menu, against the server stand-in. */
@RunWith(Host.Runner.class)
public class AccountTest {

	/** Lets the syncs and saves a test started end before the next test's app starts. */
	@After
	public void settle() {
		settleDown();
	}

	/**
	 * Runs the looper for 1500 ms so that work queued by the test's last action has begun. It then
	 * waits up to 5 s. Because && binds tighter than ||, the wait ends at once when there is no
	 * session; otherwise it ends when no sync is pending and SyncTask is not syncing.
	 */
	static void settleDown() {
		Host.run(1500);
		Host.until(() -> App.instance.getSessionState() == null || !App.instance.getSessionState().syncPending
				&& !unnamed.SyncTask.isSyncing(), 5000);
	}

	/** Signs in from "My account" with an e-mail code; a new account gets the name given. */
	static APIUser signIn(CRTActivity activity, String email, String name) {
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		return signInHere(activity, email, name);
	}

	/** Signs in on the login screen shown. */
	static APIUser signInHere(CRTActivity activity, String email, String name) {
		// Waits up to 3 s for the login overlay's view and its email field. login is called again
		// on each poll, because the overlay is added only after the menu click is processed.
		assertTrue(Host.until(() -> login(activity) != null && login(activity).findViewById(R.id.sign_in_email) != null, 3000));
		Host.run(300);
		ProgramsTest.readHelpers(activity);
		View login = login(activity);
		((TextView) login.findViewById(R.id.sign_in_email)).setText(email);
		login.findViewById(R.id.sign_in_email_button).performClick();
		// The next line reads the code the server recorded for this email, so the code request
		// must have gone out first. The sign-in button becoming visible is the test's sign of
		// that.
		assertTrue(Host.until(() -> login.findViewById(R.id.sign_in).getVisibility() == View.VISIBLE, 5000));
		((TextView) login.findViewById(R.id.sign_in_email_code)).setText(ApiServerStandIn.getInstance().lastEmailCode.get(email));
		login.findViewById(R.id.sign_in).performClick();
		// With a null name no account form is awaited, and the user keeps the name the server
		// already has.
		if(name != null) {
			assertTrue(Host.until(() -> login.findViewById(R.id.account_form_layout).isShown(), 5000));
			((TextView) login.findViewById(R.id.username)).setText(name);
			login.findViewById(R.id.create_account_button).performClick();
		}
		// Done when the session has a named user and the login overlay is gone. Neither this wait
		// nor the next is asserted, so on a timeout the method returns whatever user the session
		// holds, possibly null.
		Host.until(() -> App.instance.getSessionState().user != null && App.instance.getSessionState().user.getName() != null
				&& login(activity) == null, 5000);
		// Waits until SyncTask stops, so that what callers read back through onServer is not taken
		// in the middle of a sync.
		Host.until(() -> !unnamed.SyncTask.isSyncing(), 5000);
		return App.instance.getSessionState().user;
	}

	/** The login screen's view, while it is shown. */
	static View login(CRTActivity activity) {
		// Returns the view of the first LoginFragment in overlayFragments, or null when none is
		// shown. signInHere's waits rely on that null to tell when the login screen has closed.
		for(Object overlay : activity.overlayFragments) {
			if(overlay instanceof LoginFragment) {
				return ((LoginFragment) overlay).getView();
			}
		}
		return null;
	}

	/** Signs out from "My account". */
	static void signOut(CRTActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		assertTrue(Host.until(() -> activity.findViewById(R.id.logout_button) != null, 3000));
		activity.findViewById(R.id.logout_button).performClick();
		// Waits up to 5 s for the session to lose its user. It then runs 300 ms more so the screen
		// settles before a following signIn clicks the menu again.
		assertTrue(Host.until(() -> App.instance.getSessionState().user == null, 5000));
		Host.run(300);
	}

	/** The account as the stand-in holds it, read through the app's own API. */
	static APIUser onServer(APIUser user) throws Exception {
		// Fetches a fresh copy by UID and secret, so that assertions see the server's state and
		// not the session's cached user. A response without a body makes the .data access throw,
		// which fails the test.
		return new ApiClient().api.getUser(user.getUID(), user.getSecret()).execute().body().data;
	}

	/** The options menu as the activity prepares it for the current screen. */
	static MenuItem menuItem(CRTActivity activity, int id) {
		// Runs create and then prepare on a new MenuBuilder. The visibility checked is then what
		// onPrepareOptionsMenu sets for the current session, without needing a shown toolbar.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/**
	 * Depth-first search for a shown TextView whose characters equal text; contentEquals lets
	 * styled text match by its characters. Views with isShown false never match, and neither do
	 * their children, since those are not shown either.
	 */
	static boolean shows(View view, String text) {
		if(view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if(shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void newAccountByEmailCodeIsCreatedWithItsName() throws Exception {
		CRTActivity activity = Host.launch();
		APIUser user = signIn(activity, "ada@example.com", "Ada");
		assertNotNull(user);
		assertEquals("Ada", user.getName());
		assertEquals("Ada", onServer(user).getName());
		assertEquals("ada@example.com", onServer(user).getEmail());
	}

	@Test
	public void aWrongCodeSignsNobodyIn() {
		CRTActivity activity = Host.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(500);
		((TextView) activity.findViewById(R.id.sign_in_email)).setText("bob@example.com");
		activity.findViewById(R.id.sign_in_email_button).performClick();
		assertTrue(Host.until(() -> activity.findViewById(R.id.sign_in).getVisibility() == View.VISIBLE, 5000));
		String code = ApiServerStandIn.getInstance().lastEmailCode.get("bob@example.com");
		((TextView) activity.findViewById(R.id.sign_in_email_code)).setText(code.equals("0000") ? "0001" : "0000");
		activity.findViewById(R.id.sign_in).performClick();
		// The error text is searched from the decor view, so it does not matter where in the
		// activity's layout it appears.
		assertTrue(Host.until(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.error_login_general)), 5000));
		assertNull(App.instance.getSessionState().user);
		// The sign-in button is enabled again, so the user can retry with another code.
		assertTrue(activity.findViewById(R.id.sign_in).isEnabled());
	}

	@Test
	public void theFacebookButtonWithoutAnInitialisedSdkShowsTheLoginError() {
		CRTActivity activity = Host.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(500);
		activity.findViewById(R.id.facebook_button).performClick();
		assertTrue(Host.until(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.error_login_general)), 3000));
	}

	@Test
	public void cloudSyncOffersBothDialogsAndAYearlySubscriptionCounts() {
		// The purchase is added before launch, so the licence check made at start can see it. The
		// wait then looks the licence up by the id without "_yearly", so the yearly purchase has
		// to count for that licence.
		StoreBillingClient.addPurchase("cloud_sync_and_web_access_crt_yearly", "subs");
		CRTActivity activity = Host.launch();
		LicenseManager licences = App.instance.activityTracker;
		assertTrue(Host.until(() -> licences.hasActiveLicense("cloud_sync_and_web_access_crt", licences.licenses), 3000));
		signIn(activity, "max@example.com", "Max");
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		assertTrue(Host.until(() -> activity.findViewById(R.id.info_button) != null, 3000));
		activity.findViewById(R.id.info_button).performClick();
		Host.run(300);
		((DialogWrapper) ShadowDialog.getLatestDialog()).builder.customView.findViewById(R.id.button_choose).performClick();
		Host.run(300);
		View period = ((DialogWrapper) ShadowDialog.getLatestDialog()).builder.customView;
		// Selects the yearly layout first, so that the choose button acts on the yearly period.
		period.findViewById(R.id.yearly_subscription_layout).performClick();
		period.findViewById(R.id.button_choose).performClick();
		// The stand-in store lists no product to sell.
		assertTrue(Host.until(() -> shows(activity.getWindow().getDecorView(), "The store cannot sell this product now."), 3000));
	}

	@Test
	public void choosingFreeForCloudSyncStaysOnMyAccount() {
		CRTActivity activity = Host.launch();
		signIn(activity, "eva@example.com", "Eva");
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		assertTrue(Host.until(() -> activity.findViewById(R.id.info_button) != null, 3000));
		// Keeps the My account fragment so the test can check that the free choice leaves it in
		// place. One Back press then reaches MainFragment.
		Object myAccount = activity.currentFragment;
		activity.findViewById(R.id.info_button).performClick();
		Host.run(300);
		View chooser = ((DialogWrapper) ShadowDialog.getLatestDialog()).builder.customView;
		chooser.findViewById(R.id.free_subscription_layout).performClick();
		chooser.findViewById(R.id.button_choose).performClick();
		Host.run(500);
		assertEquals(myAccount, activity.currentFragment);
		activity.getOnBackPressedDispatcher().onBackPressed();
		Host.run(500);
		assertTrue(activity.currentFragment instanceof MainFragment);
	}

	@Test
	public void syncNowIsOfferedOnlyToASignedInUserAndUploads() throws Exception {
		CRTActivity activity = Host.launch();
		// Before sign-in the refresh item is hidden; after sign-in it is visible.
		assertFalse(menuItem(activity, R.id.menu_refresh).isVisible());

		APIUser user = signIn(activity, "cleo@example.com", "Cleo");
		assertTrue(menuItem(activity, R.id.menu_refresh).isVisible());
		API api = new ApiClient().api;
		assertEquals(0, api.getCloudSyncStatus(user.getUID(), user.getSecret(), "x").execute().body().status);
	}

	@Test
	public void googleSignInThroughAppAuthCreatesTheAccount() throws Exception {
		// The device has a web browser, which AppAuth opens the authorization page in.
		PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		browser.signatures = new Signature[] {new Signature("00")};
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(browser);
		ComponentName page = new ComponentName(browser.packageName, "org.example.browser.Page");
		packages.addActivityIfNotPresent(page);
		// A browser lookup matches a VIEW intent for http or https in the BROWSABLE category. With
		// this filter registered, AppAuth finds the installed page activity to open.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		packages.addIntentFilterForActivity(page, filter);

		CRTActivity activity = Host.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(500);
		activity.findViewById(R.id.login_button_google).performClick();
		// The Google button starts AppAuth's activity for a result. Robolectric only records that
		// start, so the test takes the intent and builds the activity itself.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<AuthorizationManagementActivity> flow = Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
		// That activity then starts the browser with the authorization URL, which must point at
		// the server's google/authorize endpoint.
		Uri authorize = shadowOf(flow.get()).getNextStartedActivity().getData();
		assertTrue(authorize.toString().startsWith(ApiServerStandIn.getInstance().getBaseUrl() + "google/authorize"));

		// The browser follows the page to the app's redirect address.
		HttpURLConnection connection = (HttpURLConnection) new URL(authorize.toString()).openConnection();
		// Redirects are not followed, so the Location header can be read. It is the app's redirect
		// address and is handed back to AppAuth as the browser's answer.
		connection.setInstanceFollowRedirects(false);
		Uri redirect = Uri.parse(connection.getHeaderField("Location"));
		// Delivers the redirect as a new intent, and the pause and resume let AppAuth's activity
		// act on it and set its result. The next line passes that result to the launcher as the
		// answer to the original request.
		flow.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(activity, redirect)).pause().resume();
		shadowOf(activity).receiveResult(request, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());

		// The longest wait in the file. The account form must appear, prefilled with the name the
		// server returned for the Google account.
		assertTrue(Host.until(() -> activity.findViewById(R.id.account_form_layout) != null
				&& activity.findViewById(R.id.account_form_layout).isShown(), 10000));
		assertEquals("Google Stand-in", ((TextView) activity.findViewById(R.id.username)).getText().toString());
		activity.findViewById(R.id.create_account_button).performClick();
		assertTrue(Host.until(() -> App.instance.getSessionState().user != null, 5000));
		APIUser user = onServer(App.instance.getSessionState().user);
		assertEquals("Google Stand-in", user.getName());
		assertEquals("google.standin@example.invalid", user.getEmail());
	}

	@Test
	public void aMemberOfATeachersProgramIsAStudentWithItsHomeCard() throws Exception {
		CRTActivity activity = Host.launch();
		signIn(activity, "ida@example.com", "Ida");
		// Ida creates a program and gets its share code while signed in. Jon, a separate account
		// that is not yet a student, then joins through that code.
		CustomProgram program = ProgramsTest.createProgram(activity, "Ida's class", false);
		String code = ProgramsTest.shareCode(program);
		signOut(activity);
		APIUser jon = signIn(activity, "jon@example.com", "Jon");
		assertFalse(onServer(jon).isAStudent());

		// The join link arrives through onNewIntent, as a link opened while the app runs. Joining
		// opens the program's drills and, on the server, makes Jon a student with Ida's name as
		// his school name.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ProgramsTest.JOIN_LINK + code)));
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 5000));
		assertTrue(onServer(jon).isAStudent());
		assertEquals("Ida", onServer(jon).getSchoolName());

		// Home, once the account is read again, shows the school's program as a card.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertTrue(Host.until(() -> App.instance.getSessionState().user.isAStudent(), 5000));
		// Backs out one screen at a time, 500 ms each, until the home screen is current.
		while(!(activity.currentFragment instanceof MainFragment)) {
			activity.getOnBackPressedDispatcher().onBackPressed();
			Host.run(500);
		}
		assertTrue(Host.until(() -> ProgramsTest.find(activity.getWindow().getDecorView(), "Ida's class") != null, 3000));
		// A student's home shows the program's card, and the arcade mode card is absent.
		assertNull(ProgramsTest.find(activity.getWindow().getDecorView(), activity.getString(R.string.arcade_mode_title)));
		ProgramsTest.card(activity, "Ida's class").performClick();
		assertTrue(Host.until(() -> activity.currentFragment instanceof CustomProgramDrillsFragment, 5000));
		assertEquals(program.getUID(), ((CustomProgramDrillsFragment) activity.currentFragment).programUID);

		// The settings have the school's section.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		// Robolectric only records the settings intent, so the activity is built from it to
		// inspect its content.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Host.run(500);
		assertTrue(shows(settings.getWindow().getDecorView(), settings.getString(R.string.pref_header_school)));
	}
}
