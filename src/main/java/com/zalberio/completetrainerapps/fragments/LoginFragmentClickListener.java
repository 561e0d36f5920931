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
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookSdkNotInitializedException;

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

import unnamed.ActivityCallbackRegistry;
import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.AudioLatency;
import unnamed.AuthTokenHolder;
import unnamed.BundleFactory;
import unnamed.CollectionUtils;
import unnamed.DateHolder;
import unnamed.ErrorReporter;
import unnamed.FacebookSdkCrashGuard;
import unnamed.FileEncoder;
import unnamed.LoginActivityResultCallback;
import unnamed.LoginCallbackWrapper;
import unnamed.LoginConfig;
import unnamed.LoginEnums;
import unnamed.LoginEventLogger;
import unnamed.LoginLoggerProvider;
import unnamed.LoginSessionManager;
import unnamed.SignInRequest;
import unnamed.StringUtils;
import unnamed.Toaster;
import unnamed.TokenManager;
import unnamed.TokenState;
import unnamed.Validator;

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
   * Selects the handler; the values are listed in the class comment.
   */
  public final int action;
  public final LoginFragment fragment;

  public LoginFragmentClickListener(LoginFragment fragment, int action) {
    this.action = action;
    this.fragment = fragment;
  }

  /**
   * Cases 0 to 2 show the progress dialog and lock the orientation before enqueueing. The
   * validation checks in cases 0 and 1 return before either, with no message.
   */
  @Override
  public void onClick(View v) {
    switch (action) {
      case 0: {
        // Hide the keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) fragment.activity
          .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden even when validation then fails.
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

        // An invalid address returns with no message and no request.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
          return;
        }

        // Lock the orientation
        fragment.activity.setRequestedOrientation(
          fragment.activity.contextHelper.isLargeScreen()
            ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );

        // Nothing here restores the orientation or dismisses the dialog.
        fragment.activity.showProgressDialog(
          true,
          R.string.signing_in_please_wait,
          false,
          null
        );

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
        // Both the email and the code must be valid before anything is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
          return;
        }

        MaterialEditText codeField = fragment.rootView
          .findViewById(R.id.sign_in_email_code);
        String code = codeField.getText() != null
          ? codeField.getText().toString()
          : "";
        // Exactly four ASCII digits: "0427" passes, while "427", "04270" and "04a7" fail.
        Pattern pattern = Pattern.compile(
          "^[0-9]{4}$"
        );
        if (!pattern.matcher(code).matches()) {
          return;
        }

        // The email and code are sent as entered, without trimming.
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
        // Longer names are cut to NAME_MAXIMUM_LENGTH rather than rejected.
        if (
          username.length() > APIUser.NAME_MAXIMUM_LENGTH
        ) {
          username = username.substring(0, APIUser.NAME_MAXIMUM_LENGTH);
        }

        // Without showEmail, email stays null, and types 9 and 11 put a null value under "email".
        String email = null;
        if (fragment.showEmail) {
          Editable emailText = ((MaterialEditText) fragment.rootView
            .findViewById(R.id.email))
            .getText();
          email = emailText.toString();
        }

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
        // Types 2, 4 and 6 send the external id and name. Types 9 and 11 send the email with a
        // flag. Any other type sends only the name and avatar.
        if (fragment.accountType == 2) {
          data.put("googleId", fragment.externalId);
          data.put("googleName", fragment.externalName);
          // A null or empty external email is left out of the request.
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
        if (fragment.useAutomaticAvatar || fragment.usePickedAvatar) {
          // If both flags are set, the automatic avatar is used.
          String avatarFile = fragment.useAutomaticAvatar
            ? "automatic_avatar"
            : "picked_avatar";
          String avatar;
          // An encoding failure shows a toast and sends no request.
          try {
            avatar = FileEncoder.encode(avatarFile);
          } catch (Exception e) {
            fragment.showToast(R.string.error_api_general);
            return;
          }
          data.put("avatarData", avatar);
        }

        // Updates use apiUser's credentials when it is set, otherwise the session user's.
        APIUser user = fragment.apiUser != null
          ? fragment.apiUser
          : fragment.session.currentUser;
        // A new account is created only when neither user exists.
        if (
          fragment.session.currentUser == null &&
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
          // The state value is regenerated on every click.
          String srvUrl =
            "https://appleid.apple.com/auth/authorize?client_id=" +
              "APPLE_CLIENT_ID" +
              "&redirect_uri=" +
              "https://api.drillsapp.example/login/callback" +
              "&response_type=code&scope=name%20email&response_mode=form_post" +
              "&state=" +
              AppHelper.getInstance().generateTimestampId();
          // The flag is cleared first, so this throwaway WebView is created and destroyed once per
          // setting. Any error from it is ignored.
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
          // The WebView is built and attached only once, and only while the fragment is active.
          // Later clicks reuse it.
          if (fragment.webView == null && fragment.isActive()) {
            try {
              fragment.webView = new WebView(
                fragment.activity.getApplicationContext()
              );
            } catch (Exception e) {
              Toaster.showSnackbarText("WebView doesn't seem to be installed");
              // Without a WebView, the click ends after the snackbar.
              break;
            }
            fragment.webView.getSettings().setJavaScriptEnabled(true);
            fragment.webView.getSettings().setDomStorageEnabled(true);

            FrameLayout.LayoutParams webViewLayoutParams =
              new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
              );
            // Sets 16 dp side margins and 64 dp top and bottom margins. The main layout's parent
            // must be a FrameLayout.
            int margin1 = fragment.activity.contextHelper.dpToPx(16.0f);
            int margin2 = fragment.activity.contextHelper.dpToPx(64.0f);
            webViewLayoutParams.setMargins(margin1, margin2, margin1, margin2);
            fragment.webView.setLayoutParams(webViewLayoutParams);

            View group = fragment.rootView
              .findViewById(R.id.main_layout);
            ((FrameLayout) group.getParent()).addView(fragment.webView);
          }

          // The client and URL are reapplied on every click, so repeat clicks reload the sign-in
          // page.
          if (fragment.webView != null) {
            fragment.webView.setWebViewClient(
              new LoginFragment.AppleSignInWebViewClient(fragment)
            );
            fragment.webView.loadUrl(srvUrl);
            fragment.webView.setVisibility(View.VISIBLE);
          }
          break;
        }
      default: {
        // Set before anything else, and left set even when the login cannot start.
        AppConfig.loginRequested = true;
        try {
          // Log out of any previous session first
          LoginSessionManager loginManager = LoginSessionManager.getInstance();
          Date defaultDate = DateHolder.defaultDate;
          TokenManager.companion.getInstance().setCurrent(null, true);
          AuthTokenHolder.setCurrent(null);
          LoginConfig.profiles.getManager().setCurrentProfile(null, true);
          SharedPreferences.Editor editor = loginManager.preferences.edit();
          editor.putBoolean("express_login_allowed", false);
          editor.apply();
        } catch (FacebookSdkNotInitializedException e) {
          // An uninitialised SDK shows a toast, but the login attempt continues.
          fragment.showToast(R.string.error_login_general);
          ErrorReporter.report(e);
        }

        // A new registry replaces any previous one on each click. The callback is stored under the
        // code from toRequestCode(1).
        fragment.callbackManager = new ActivityCallbackRegistry();

        LoginSessionManager loginManager = LoginSessionManager.getInstance();
        ActivityCallbackRegistry cMgr = fragment.callbackManager;
        LoginFragment.FacebookLoginCallback callback =
          new LoginFragment.FacebookLoginCallback(fragment);

        if (cMgr != null) {
          int requestCode = StringUtils.toRequestCode(1);
          cMgr.callbacks.put(requestCode, new LoginCallbackWrapper(loginManager, callback));

          LoginSessionManager loginManager2 = LoginSessionManager.getInstance();
          // Read permissions only. A publish or manage permission aborts through Validator.fail
          // before any request is built.
          List<String> permissions = Arrays.asList("public_profile", "email");
          if (permissions != null) {
            for (String permission : permissions) {
              if (!LoginSessionManager.companion.isPublishPermission(permission)) {
                continue;
              }
              Validator.fail(
                StringUtils.concat(
                  "Cannot pass a publish or manage permission (",
                  permission,
                  ") to a request for read authorization"
                )
              );
              return;
            }
          }

          LoginConfig loginConfig = new LoginConfig(permissions);
          Log.w(
            LoginSessionManager.TAG,
            "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult()."
          );

          // Use S256 (1) when the code challenge can be derived, plain (2) otherwise
          String codeChallenge = (String) loginConfig.codeVerifier;
          int challengeMethod = 2;
          try {
            codeChallenge = AudioLatency.codeChallengeOf(codeChallenge);
            challengeMethod = 1;
          } catch (FacebookException ignored) {}

          // The same authId goes into the request and into the start event bundle.
          String authId = UUID.randomUUID().toString();
          SignInRequest loginRequest = new SignInRequest(
            CollectionUtils.copyOf((Set) loginConfig.permissions),
            AppConfig.getApplicationId(),
            authId,
            (String) loginConfig.nonce,
            (String) loginConfig.codeVerifier,
            codeChallenge,
            challengeMethod
          );
          Date defaultDate = DateHolder.defaultDate;
          // The request is marked as a reauthorization when a current token is active.
          loginRequest.isReauthorize = TokenState.isCurrentTokenActive();
          loginRequest.messengerPageId = null;
          loginRequest.resetMessengerState = false;
          loginRequest.isFamilyLogin = false;
          loginRequest.shouldSkipAccountDeduplication = false;

          LoginEventLogger eventLogger = LoginLoggerProvider.instance
            .getLogger(fragment.activity);
          // With no logger, or a blocked one, no start event is logged and the login still
          // proceeds.
          if (eventLogger != null) {
            String eventName = loginRequest.isFamilyLogin
              ? "foa_mobile_login_start"
              : "fb_mobile_login_start";
            if (
              !FacebookSdkCrashGuard.blockedLoggers.contains(eventLogger)
            ) {
              try {
                ScheduledExecutorService executor =
                  LoginEventLogger.executor;
                Bundle bundle = BundleFactory.createBundle(authId);
                try {
                  JSONObject extras = new JSONObject();
                  extras.put("login_behavior", "NATIVE_WITH_FALLBACK");
                  extras.put("request_code", StringUtils.toRequestCode(1));
                  extras.put(
                    "permissions",
                    TextUtils.join(",", loginRequest.permissions)
                  );
                  extras.put("default_audience", StringUtils.audienceName(3));
                  extras.put("isReauthorize", loginRequest.isReauthorize);
                  if (eventLogger.version != null) {
                    extras.put("facebookVersion", eventLogger.version);
                  }
                  extras.put("target_app", LoginEnums.targetAppName(1));
                  bundle.putString("6_extras", extras.toString());
                } catch (JSONException unused) {}
                // If building the extras throws JSONException, the event is still logged without
                // them.
                eventLogger.logger.logEventImplicitly(eventName, bundle);
              } catch (Throwable th) {
                // Any throwable from logging goes to the crash guard, so logging cannot stop the
                // login.
                FacebookSdkCrashGuard.handleCrash(th, eventLogger);
              }
            }
          }

          int loginRequestCode = StringUtils.toRequestCode(1);
          LoginActivityResultCallback resultCallback =
            new LoginActivityResultCallback(loginManager2);
          // Registration is synchronized and keeps the first callback for the code; later clicks
          // do not replace it.
          synchronized (ActivityCallbackRegistry.companion) {
            HashMap staticCallbacks = ActivityCallbackRegistry.staticCallbacks;
            if (!staticCallbacks.containsKey(loginRequestCode)) {
              staticCallbacks.put(loginRequestCode, resultCallback);
            }
          }

          Intent intent = new Intent();
          intent.setClass(
            AppConfig.getApplicationContext(),
            FacebookActivity.class
          );
          // The intent action comes from the request's loginBehavior.
          intent.setAction(LoginEnums.intentAction(loginRequest.loginBehavior));

          Bundle extras = new Bundle();
          extras.putParcelable("request", loginRequest);
          intent.putExtra("com.facebook.LoginFragment:Request", extras);

          // The intent must resolve before it is started. A null resolution falls through to the
          // error below.
          if (
            AppConfig
              .getApplicationContext()
              .getPackageManager()
              .resolveActivity(intent, 0)
              != null
          ) {
            try {
              fragment.activity.startActivityForResult(
                intent,
                StringUtils.toRequestCode(1)
              );
              // A successful start ends the click; only a failure reaches the error path.
              return;
            } catch (ActivityNotFoundException e) {}
          }

          // The failure is logged as an authorization error and then thrown out of onClick.
          FacebookException exception = new FacebookException(
            "Log in attempt failed: FacebookActivity could not be started. " +
            "Please make sure you added FacebookActivity to the AndroidManifest."
          );
          LoginSessionManager.logAuthorizationError(
            fragment.activity,
            3,
            null,
            exception,
            false,
            loginRequest
          );
          throw exception;
        }
        Validator.fail(
          "Unexpected CallbackManager, " +
          "please use the provided Factory."
        );
        break;
      }
    }
  }
}
