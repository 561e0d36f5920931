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

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.server.ApiServerStandIn;

/** The account jobs from the launcher's menu, against the server stand-in. */
@RunWith(Host.Runner.class)
public class AccountTest {

	/** Signs in from "My account" with an e-mail code; a new account gets the name given. */
	static APIUser signIn(CRTActivity activity, String email, String name) {
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(500);
		((TextView) activity.findViewById(R.id.sign_in_email)).setText(email);
		activity.findViewById(R.id.sign_in_email_button).performClick();
		assertTrue(Host.until(() -> activity.findViewById(R.id.sign_in).getVisibility() == View.VISIBLE, 5000));
		((TextView) activity.findViewById(R.id.sign_in_email_code)).setText(ApiServerStandIn.getInstance().lastEmailCode.get(email));
		activity.findViewById(R.id.sign_in).performClick();
		if(name != null) {
			assertTrue(Host.until(() -> activity.findViewById(R.id.account_form_layout) != null
					&& activity.findViewById(R.id.account_form_layout).isShown(), 5000));
			((TextView) activity.findViewById(R.id.username)).setText(name);
			activity.findViewById(R.id.create_account_button).performClick();
		}
		Host.until(() -> App.instance.getSessionState().user != null && App.instance.getSessionState().user.getName() != null
				&& activity.findViewById(R.id.sign_in_email) == null, 5000);
		Host.run(500);
		return App.instance.getSessionState().user;
	}

	/** The account as the stand-in holds it, read through the app's own API. */
	static APIUser onServer(APIUser user) throws Exception {
		return new ApiClient().api.getUser(user.getUID(), user.getSecret()).execute().body().data;
	}

	/** The options menu as the activity prepares it for the current screen. */
	static MenuItem menuItem(CRTActivity activity, int id) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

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
		assertTrue(Host.until(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.error_login_general)), 5000));
		assertNull(App.instance.getSessionState().user);
		assertTrue(activity.findViewById(R.id.sign_in).isEnabled());
	}

	@Test
	public void syncNowIsOfferedOnlyToASignedInUserAndUploads() throws Exception {
		CRTActivity activity = Host.launch();
		assertFalse(menuItem(activity, R.id.menu_refresh).isVisible());

		APIUser user = signIn(activity, "cleo@example.com", "Cleo");
		Host.until(() -> !unnamed.SyncTask.isSyncing(), 5000);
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
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		packages.addIntentFilterForActivity(page, filter);

		CRTActivity activity = Host.launch();
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(500);
		activity.findViewById(R.id.login_button_google).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<AuthorizationManagementActivity> flow = Robolectric.buildActivity(AuthorizationManagementActivity.class, request).setup();
		Uri authorize = shadowOf(flow.get()).getNextStartedActivity().getData();
		assertTrue(authorize.toString().startsWith(ApiServerStandIn.getInstance().getBaseUrl() + "google/authorize"));

		// The browser follows the page to the app's redirect address.
		HttpURLConnection connection = (HttpURLConnection) new URL(authorize.toString()).openConnection();
		connection.setInstanceFollowRedirects(false);
		Uri redirect = Uri.parse(connection.getHeaderField("Location"));
		flow.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(activity, redirect)).pause().resume();
		shadowOf(activity).receiveResult(request, shadowOf(flow.get()).getResultCode(), shadowOf(flow.get()).getResultIntent());

		assertTrue(Host.until(() -> activity.findViewById(R.id.account_form_layout) != null
				&& activity.findViewById(R.id.account_form_layout).isShown(), 10000));
		assertEquals("Google Stand-in", ((TextView) activity.findViewById(R.id.username)).getText().toString());
		activity.findViewById(R.id.create_account_button).performClick();
		assertTrue(Host.until(() -> App.instance.getSessionState().user != null, 5000));
		APIUser user = onServer(App.instance.getSessionState().user);
		assertEquals("Google Stand-in", user.getName());
		assertEquals("google.standin@example.invalid", user.getEmail());
	}
}
