/*
 * Handles the login screen's buttons, with the action code choosing the flow. Actions 0 and 1 hide
 * the keyboard, validate the email (and for 1 a four-digit code), lock orientation, show the
 * progress dialog and enqueue an API request whose LoginFragment callback takes over. Action 2
 * collects the name, email, external-account fields and an encoded avatar into a map, then creates
 * or updates the account. Action 3 opens an Apple authorization page in a WebView laid over the
 * layout, and any other code starts a Facebook login through LoginManager.
 */
package com.zalberio.completetrainerapps.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.materialedittext.MaterialEditText;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.login.LoginManager;
import com.zalberio.completetrainerapps.api.ApiClient;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppHelper;
import unnamed.ErrorReporter;
import unnamed.FileEncoder;
import unnamed.Toaster;

/**
 * Click handlers of LoginFragment.
 * <p>
 * action:
 *   0 — Request a sign-in code by email
 *   1 — Sign in with the emailed code
 *   2 — Create or update the account
 *   3 — Apple sign-in in a WebView
 *   other — Facebook sign-in
 */
public final class LoginFragmentClickListener implements View.OnClickListener {
  /**
   * Fixed at construction; 0, 1, 2 and 3 have their own flows, and every other value runs the
   * Facebook login.
   */
  public final int action;
  public final LoginFragment fragment;

  public LoginFragmentClickListener(LoginFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0: {
        // Hide the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) fragment.activity
          .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A missing service, focused view or window token skips hiding the keyboard without
        // failing the click.
        if (inputMethodManager != null) {
          View focus = fragment.activity.getCurrentFocus();
          IBinder focusToken = focus != null
            ? focus.getWindowToken()
            : null;
          if (focusToken != null) {
            inputMethodManager.hideSoftInputFromWindow(
              focusToken,
              0
            );
          }
        }

        MaterialEditText emailField = fragment.rootView
          .findViewById(R.id.sign_in_email);
        // A null Editable becomes an empty string, which then fails the email check.
        String email = emailField.getText() != null
          ? emailField.getText().toString()
          : "";

        // Invalid input returns silently, with no dialog, no orientation lock and no request.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
          return;
        }

        // Lock the orientation
        fragment.activity.setRequestedOrientation(
          fragment.activity.contextHelper.isLargeScreen()
            ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );

        // Large screens lock to user-controlled landscape and others to portrait before the dialog
        // shows and the request is sent.
        fragment.activity.showProgressDialog(
          true,
          R.string.signing_in_please_wait,
          false,
          null
        );

        // Sent asynchronously; RequestEmailCodeCallback receives the response with the fragment.
        fragment.session.api
          .requestEmailCode(email)
          .enqueue(new LoginFragment.RequestEmailCodeCallback(fragment));
        break;
      }
      case 1: {
        // Hide the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) fragment.activity
          .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          View focus = fragment.activity.getCurrentFocus();
          IBinder focusToken = focus != null
            ? focus.getWindowToken()
            : null;
          if (focusToken != null) {
            inputMethodManager.hideSoftInputFromWindow(
              focusToken,
              0
            );
          }
        }

        MaterialEditText emailField = fragment.rootView
          .findViewById(R.id.sign_in_email);
        String email = emailField.getText() != null
          ? emailField.getText().toString()
          : "";
        // The email is checked again here because code sign-in sends both the email and the code.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
          return;
        }

        MaterialEditText codeField = fragment.rootView
          .findViewById(R.id.sign_in_email_code);
        String code = codeField.getText() != null
          ? codeField.getText().toString()
          : "";
        // Exactly four ASCII digits pass: "0421" is accepted, while "421" or "04215" return
        // without a request.
        Pattern pattern = Pattern.compile(
          "^[0-9]{4}$"
        );
        if (!pattern.matcher(code).matches()) {
          return;
        }

        // The email and code go together in the map handed to signInWithCode.
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("code", code);

        // Lock the orientation
        fragment.activity.setRequestedOrientation(
          fragment.activity.contextHelper.isLargeScreen()
            ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );

        fragment.activity.showProgressDialog(
          true,
          R.string.signing_in_please_wait,
          false,
          null
        );

        fragment.session.api
          .signInWithCode(data)
          .enqueue(new LoginFragment.SignInWithCodeCallback(fragment));
        break;
      }
      case 2: {
        Editable usernameText = ((MaterialEditText) fragment.rootView
          .findViewById(R.id.username)).getText();
        String username = usernameText.toString();
        // Longer names are cut to their first NAME_MAXIMUM_LENGTH characters rather than rejected.
        if (
          username.length() > APIUser.NAME_MAXIMUM_LENGTH
        ) {
          username = username.substring(0, APIUser.NAME_MAXIMUM_LENGTH);
        }

        // Without showEmail, email stays null, and types 9 and 11 put a null value under "email",
        // which the API call leaves out of the request.
        String email = null;
        if (fragment.showEmail) {
          Editable emailText = ((MaterialEditText) fragment.rootView
            .findViewById(R.id.email))
            .getText();
          email = emailText.toString();
        }

        // The dialog and orientation lock are set before the avatar is encoded, so the
        // encoding-failure path calls showLoginError with the dialog already showing.
        fragment.activity.showProgressDialog(
          true,
          R.string.signing_in_please_wait,
          false,
          null
        );

        // Lock the orientation
        fragment.activity.setRequestedOrientation(
          fragment.activity.contextHelper.isLargeScreen()
            ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );

        HashMap<String, String> data = new HashMap<>();
        data.put("name", username);
        // accountType picks the keys: 2, 4 and 6 send the Google, Apple or Facebook id and name,
        // plus the email only when non-empty; 9 and 11 flag email or code sign-in; any other type
        // sends only the name and avatar.
        if (fragment.accountType == 2) {
          data.put("googleId", fragment.externalId);
          data.put("googleName", fragment.externalName);
          if (!TextUtils.isEmpty(fragment.externalEmail)) {
            data.put("googleEmail", fragment.externalEmail);
          }
        } else if (fragment.accountType == 4) {
          data.put("appleId", fragment.externalId);
          data.put("appleName", fragment.externalName);
          if (!TextUtils.isEmpty(fragment.externalEmail)) {
            data.put("appleEmail", fragment.externalEmail);
          }
        } else if (fragment.accountType == 6) {
          data.put("facebookId", fragment.externalId);
          data.put("facebookName", fragment.externalName);
          if (!TextUtils.isEmpty(fragment.externalEmail)) {
            data.put("facebookEmail", fragment.externalEmail);
          }
        } else if (fragment.accountType == 9) {
          data.put("signingInViaEmail", "1");
          data.put("email", email);
        } else if (fragment.accountType == 11) {
          data.put("signingInViaCode", "1");
          data.put("email", email);
        }
        // When both flags are set, automatic_avatar is used.
        if (fragment.useAutomaticAvatar || fragment.usePickedAvatar) {
          String avatarFile = fragment.useAutomaticAvatar
            ? "automatic_avatar"
            : "picked_avatar";
          String avatar;
          // An encoding failure ends the attempt as a failed one and sends no request.
          try {
            avatar = FileEncoder.encode(avatarFile);
          } catch (Exception e) {
            fragment.showLoginError(R.string.error_api_general);
            return;
          }
          data.put("avatarData", avatar);
        }

        // apiUser wins over the session user; the update branch runs only when one of them is
        // non-null, so user is never null there.
        APIUser user = fragment.apiUser != null
          ? fragment.apiUser
          : fragment.session.user;
        // With no user known an account is created; otherwise the chosen user's UID and secret
        // authorize an update.
        if (
          fragment.session.user == null &&
          fragment.apiUser == null
        ) {
          // Create account
          fragment.session.api
            .createAccount(data)
            .enqueue(new LoginFragment.CreateAccountCallback(fragment));
        } else {
          // Update Account
          fragment.session.api
            .updateAccount(data, user.getUID(), user.getSecret())
            .enqueue(new LoginFragment.UpdateAccountCallback(fragment));
        }
        break;
      }
      case 3:
        {
          // The authorize URL carries the client id, a redirect to the API base URL plus
          // login/callback, a code response with name and email scope, form_post mode and a
          // timestamp-based state.
          String srvUrl =
            ApiClient.getSetting(ApiClient.APPLE_AUTHORIZE_URL) + "?client_id=" +
              ApiClient.getSetting(ApiClient.APPLE_CLIENT_ID) +
              "&redirect_uri=" +
              ApiClient.getBaseUrl() + "login/callback" +
              "&response_type=code&scope=name%20email&response_mode=form_post" +
              "&state=" +
              AppHelper.getInstance().generateTimestampId();
          // When the flag is set it is cleared, and a WebView is created and destroyed at once on
          // the application context; any exception there is ignored.
          if (fragment.webViewCreated) {
            fragment.webViewCreated = false;
            try {
              WebView w = new WebView(
                fragment.activity.getApplicationContext()
              );
              w.destroy();
            } catch (Exception e) {
              // ignored
            }
          }
          // A WebView is created only if none exists and the fragment is active; later clicks
          // reuse the existing one.
          if (fragment.webView == null && fragment.isActive()) {
            try {
              // Construction throws when no WebView provider is available; the snackbar is shown
              // and the break skips loading.
              fragment.webView = new WebView(
                fragment.activity.getApplicationContext()
              );
            } catch (Exception e) {
              Toaster.showSnackbarText("WebView doesn't seem to be installed");
              break;
            }
            fragment.webView.getSettings().setJavaScriptEnabled(true);
            fragment.webView.getSettings().setDomStorageEnabled(true);

            FrameLayout.LayoutParams webViewLayoutParams =
              new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
              );
            // 16 dp side margins and 64 dp top and bottom margins leave the screen edges visible
            // around the page.
            int margin1 = fragment.activity.contextHelper.dpToPx(16.0f);
            int margin2 = fragment.activity.contextHelper.dpToPx(64.0f);
            webViewLayoutParams.setMargins(margin1, margin2, margin1, margin2);
            fragment.webView.setLayoutParams(webViewLayoutParams);

            // Added to the FrameLayout holding main_layout; as its last child it is drawn on top.
            View group = fragment.rootView
              .findViewById(R.id.main_layout);
            ((FrameLayout) group.getParent()).addView(fragment.webView);
          }

          // Still null only when the fragment was inactive and had no WebView; then nothing is
          // loaded.
          if (fragment.webView != null) {
            // A new client is set before loadUrl on each click, so it sees this page's navigation.
            fragment.webView.setWebViewClient(
              new LoginFragment.AppleSignInWebViewClient(fragment)
            );
            fragment.webView.loadUrl(srvUrl);
            fragment.webView.setVisibility(View.VISIBLE);
          }
          break;
        }
      default: {
        // The Facebook login runs through the Facebook SDK; its answer comes back through
        // LoginFragment.handleActivityResult to the callback manager.
        fragment.callbackManager = CallbackManager.Factory.create();
        LoginFragment.FacebookLoginCallback callback =
          new LoginFragment.FacebookLoginCallback(fragment);
        try {
          // Log out of any previous session first
          LoginManager.getInstance().logOut();
          LoginManager.getInstance().registerCallback(fragment.callbackManager, callback);
          // Asks for public_profile and email read permissions, with the fragment as host.
          LoginManager.getInstance().logInWithReadPermissions(
            fragment,
            Arrays.asList("public_profile", "email")
          );
        } catch (FacebookSdkNotInitializedException e) {
          // An uninitialised SDK shows the general login error instead of a login.
          fragment.showToast(R.string.error_login_general);
          ErrorReporter.report(e);
        }
        break;
      }
    }
  }
}
