/*
 * Drives the sign-in screen: the e-mail-code buttons, the Google AppAuth code exchange, the Apple
 * web page and the Facebook Graph lookup all end in a server sign-in whose answer reaches
 * onSignInAnswer. That answer either finishes through onSignedIn or opens showAccountForm for a
 * new or unnamed account. State shared between steps lives in public fields (accountType, the
 * external name, e-mail and avatar URL, the avatar flags, apiUser), set before the server call and
 * read later by the form and the callbacks. Static nested callbacks hold the fragment, and every
 * Retrofit onResponse checks isActive, directly or through onSignInAnswer, before touching views.
 */
package com.zalberio.completetrainerapps.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.ApiClient;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.materialedittext.MaterialEditText;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ErrorReporter;
import unnamed.ImageLoader;
import unnamed.NavigationManager;
import unnamed.RhythmElementStaffRunnable;
import unnamed.SyncTask;
import unnamed.Toaster;
import unnamed.UserSession;
import unnamed.UserInfoService;

/**
 * Sign-in screen. A user signs in with an e-mail code, or with a Google (AppAuth), Apple (web page)
 * or Facebook account. A new account first goes through the account form (name, e-mail, avatar),
 * which LoginFragmentClickListener action 2 sends. Once signed in, the session and the cloud data
 * are synced and the screen closes.
 * <p>
 * accountType: 2 Google, 4 Apple, 6 Facebook, 9 a new account signing in with its e-mail, 11 an
 * account signed in with an e-mail code that still needs its name.
 */
public class LoginFragment extends FullScreenDialogFragment {

    /**
     * Request code of the Google authorization (AppAuth).
     */
    public static final int REQUEST_GOOGLE_SIGN_IN = 9001;
    /**
     * Status of the external sign-in call when no account uses the external id yet.
     */
    public static final int STATUS_NO_ACCOUNT = 1101;

    /**
     * Read from app in onContentCreated; its api makes the server calls and setUser stores the
     * result, so it must be set before any button works.
     */
    public UserSession session;
    /**
     * Set by signInWithExternalId or to 11, and read by showAccountForm to decide whether the
     * e-mail field is shown.
     */
    public int accountType;
    public APIUser apiUser;
    /**
     * handleActivityResult forwards every non-Google activity result to it, but only when it is
     * not null.
     */
    public CallbackManager callbackManager;
    public String externalId;
    /**
     * Kept from the provider so that onSignInAnswer can prefill the account form once the server
     * reports no account.
     */
    public String externalName;
    /**
     * Read by showAccountForm: a non-empty value hides the e-mail field.
     */
    public String externalEmail;
    /**
     * Computed in showAccountForm and true exactly when the e-mail field is visible.
     */
    public boolean showEmail;
    /**
     * The picker callback and AvatarLoadingListener.onLoaded each set one of these two flags and
     * clear the other, so at most one is true after either runs.
     */
    public boolean useAutomaticAvatar;
    public boolean usePickedAvatar;
    /**
     * Cleared by AvatarLoadingListener.onError when the saved avatar cannot be loaded.
     */
    public boolean hasAvatar;
    public WebView webView;
    public boolean webViewCreated;
    /**
     * Created lazily by both signInWithGoogle and handleActivityResult, so the token exchange
     * works even when the result arrives with no instance; disposed in onDestroy.
     */
    public AuthorizationService authorizationService;
    /**
     * Registered in onCreate because AndroidX requires registerForActivityResult to run before the
     * fragment is started.
     */
    public ActivityResultLauncher<String> avatarPickerLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GetContent yields a null uri when the user backs out; isActive keeps a late result from
        // reading rootView of a closed screen.
        avatarPickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null && isActive()) {
                ImageView avatarImage = rootView.findViewById(R.id.avatar_image);
                // The flags change only when the runnable's callback runs, so choosing an image
                // switches off the automatic avatar.
                App.postToGlobal(new RhythmElementStaffRunnable(activity, uri, avatarImage, (Runnable) () -> {
                    usePickedAvatar = true;
                    useAutomaticAvatar = false;
                }, 0));
            }
        });
    }

    @Override
    public View createOverlayView(ViewGroup parent) {
        // attachToRoot is false, so the layout is returned unattached while still taking its
        // layout params from parent.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_login, parent, false);
    }

    @Override
    public void onContentCreated(Bundle savedInstanceState) {
        // Read first, since the listeners and the unfinished-account check below depend on it.
        session = app.getSessionState();
        // The e-mail, Apple, Facebook and form buttons share LoginFragmentClickListener, told
        // apart by the action number; Google and the avatar call this fragment directly.
        rootView.findViewById(R.id.sign_in_email_button).setOnClickListener(new LoginFragmentClickListener(this, 0));
        rootView.findViewById(R.id.sign_in).setOnClickListener(new LoginFragmentClickListener(this, 1));
        rootView.findViewById(R.id.create_account_button).setOnClickListener(new LoginFragmentClickListener(this, 2));
        rootView.findViewById(R.id.login_button_apple).setOnClickListener(new LoginFragmentClickListener(this, 3));
        rootView.findViewById(R.id.facebook_button).setOnClickListener(new LoginFragmentClickListener(this, 4));
        rootView.findViewById(R.id.login_button_google).setOnClickListener(v -> signInWithGoogle());
        rootView.findViewById(R.id.avatar_image).setOnClickListener(v -> avatarPickerLauncher.launch("image/*"));
        // The code field and its button stay hidden until RequestEmailCodeCallback shows them
        // after a successful code request.
        rootView.findViewById(R.id.sign_in_email_code).setVisibility(View.GONE);
        rootView.findViewById(R.id.sign_in).setVisibility(View.GONE);
        // A signed-in user whose account is not complete yet goes on with the account form.
        if (session.user != null && TextUtils.isEmpty(session.user.getName())) {
            // apiUser keeps the signed-in account for the form; type 11 keeps the e-mail field
            // hidden, and the null arguments mean no name prefill and no avatar download.
            apiUser = session.user;
            accountType = 11;
            showAccountForm(null, null);
        } else {
            // Otherwise only the login buttons stay on screen.
            rootView.findViewById(R.id.account_form_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (authorizationService != null) {
            // Releases the service's browser connection; nulling it lets a later Google result
            // build a fresh one.
            authorizationService.dispose();
            authorizationService = null;
        }
        if (webView != null) {
            // Destroying the Apple WebView frees its resources before the fragment goes away.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Starts the Google authorization (code flow) through AppAuth; the answer comes back through
     * CRTActivity to handleActivityResult.
     */
    public void signInWithGoogle() {
        // Endpoints, client id and redirect URI are read from ApiClient settings on each attempt.
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse(ApiClient.getSetting(ApiClient.GOOGLE_AUTHORIZATION_ENDPOINT)),
                Uri.parse(ApiClient.getSetting(ApiClient.GOOGLE_TOKEN_ENDPOINT)));
        AuthorizationRequest request = new AuthorizationRequest.Builder(configuration,
                ApiClient.getSetting(ApiClient.GOOGLE_CLIENT_ID), ResponseTypeValues.CODE,
                Uri.parse(ApiClient.getSetting(ApiClient.GOOGLE_REDIRECT_URI)))
                .setScope("openid profile email")
                .build();
        if (authorizationService == null) {
            authorizationService = new AuthorizationService(activity, ApiClient.getAppAuthConfiguration());
        }
        // The login buttons stay off while the browser is open, so no second provider can start;
        // handleActivityResult turns them back on.
        setLoginButtonsEnabled(false);
        // Launched through the activity, so the result lands there and reaches
        // handleActivityResult with this request code.
        activity.startActivityForResult(authorizationService.getAuthorizationRequestIntent(request),
                REQUEST_GOOGLE_SIGN_IN);
    }

    /**
     * Activity results reach the fragment through CRTActivity: the Google authorization, or the
     * Facebook login activity.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            // Re-enabled before any check, so a cancel with null data also restores the buttons.
            setLoginButtonsEnabled(true);
            if (data == null) {
                return;
            }
            // Each fromIntent returns null when the intent lacks that part; a null response with a
            // non-null exception is a failed or cancelled flow.
            AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
            AuthorizationException exception = AuthorizationException.fromIntent(data);
            if (response == null) {
                // A cancelled authorization shows nothing.
                if (exception != null && exception.code != AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code) {
                    ErrorReporter.report(exception);
                    showLoginError(R.string.error_login_general);
                }
                return;
            }
            if (authorizationService == null) {
                authorizationService = new AuthorizationService(activity, ApiClient.getAppAuthConfiguration());
            }
            // The token response goes to AccountCallbacks.onAuthResult, which leads to the user
            // info call answered by UserDataCallback.
            final AccountCallbacks callbacks = new AccountCallbacks(this, 0);
            authorizationService.performTokenRequest(response.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException ex) {
                            callbacks.onAuthResult(tokenResponse, ex);
                        }
                    });
            return;
        }
        // Every other request code is treated as a Facebook result, which the CallbackManager
        // hands to the registered Facebook callback.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the five login buttons change; the avatar and the account form button are left as they
     * are.
     */
    public void setLoginButtonsEnabled(boolean enabled) {
        rootView.findViewById(R.id.login_button_google).setEnabled(enabled);
        rootView.findViewById(R.id.login_button_apple).setEnabled(enabled);
        rootView.findViewById(R.id.facebook_button).setEnabled(enabled);
        rootView.findViewById(R.id.sign_in_email_button).setEnabled(enabled);
        rootView.findViewById(R.id.sign_in).setEnabled(enabled);
    }

    public void showToast(int message) {
        Toaster.showMessage(message);
    }

    /**
     * Ends a failed attempt: the waiting screen goes, the orientation is free again and the login
     * buttons work again.
     */
    public void showLoginError(int message) {
        // activity can be null once the fragment is detached, and isActive guards the view
        // lookups, so late failures still reach the toast.
        if (activity != null) {
            activity.dismissProgressDialog();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (isActive()) {
            setLoginButtonsEnabled(true);
        }
        Toaster.showMessage(message);
    }

    /**
     * Signs in with the id of another service. An unknown id opens the account form, to create
     * the account for it.
     */
    public void signInWithExternalId(int type, String id, String name, String email) {
        // A null or empty id, for example an Apple redirect with no "id" or a Facebook profile
        // with no id, fails before any server call.
        if (TextUtils.isEmpty(id)) {
            showLoginError(R.string.error_login_general);
            return;
        }
        accountType = type;
        externalId = id;
        externalName = name;
        externalEmail = email;
        HashMap<String, String> data = new HashMap<>();
        // Types 2 and 4 pick their prefix and any other type gives "facebook": type 4 with id "a",
        // name null and e-mail "" sends only {"appleId": "a"}, since the name is skipped only when
        // null and the e-mail when null or empty.
        String prefix = type == 2 ? "google" : type == 4 ? "apple" : "facebook";
        data.put(prefix + "Id", id);
        if (name != null) {
            data.put(prefix + "Name", name);
        }
        if (!TextUtils.isEmpty(email)) {
            data.put(prefix + "Email", email);
        }
        // The waiting screen stays up until onSignInAnswer or SignInWithCodeCallback.onFailure
        // ends it.
        activity.showProgressDialog(true, R.string.signing_in_please_wait, false, null);
        session.api.signInWithExternalId(data).enqueue(new SignInWithCodeCallback(this));
    }

    /**
     * Shows the account form for a new account; an avatar URL of the other service is downloaded
     * as the automatic avatar, with the waiting screen up meanwhile.
     */
    public void showAccountForm(String name, String avatarUrl) {
        // The login buttons go away while the form is shown.
        rootView.findViewById(R.id.login_buttons_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.account_form_layout).setVisibility(View.VISIBLE);
        MaterialEditText username = rootView.findViewById(R.id.username);
        if (name != null) {
            username.setText(name);
        }
        // The e-mail is asked only when no other source gives it.
        showEmail = accountType != 11 && accountType != 9 && TextUtils.isEmpty(externalEmail);
        // For example, a Google sign-in that gave an e-mail hides the field, an Apple sign-in
        // without one shows it, and types 9 and 11 never show it.
        rootView.findViewById(R.id.email).setVisibility(showEmail ? View.VISIBLE : View.GONE);
        if (avatarUrl != null) {
            activity.showProgressDialog(true, R.string.signing_in_please_wait, false, null);
            // The download runs on its own thread; the waiting screen shown just above covers it.
            new LoadAvatarFromUrlAndDismissWaitingScreenThread(this, avatarUrl).start();
        } else {
            // Without a URL the same fragment action 1 is posted that
            // AvatarLoadingListener.onError posts when loading fails.
            App.postToMain(new FragmentActionRunnable(1, this));
        }
    }

    /**
     * The account is complete: it is kept, synced, and the screen closes.
     */
    public void onSignedIn(APIUser user) {
        // The waiting screen goes and the orientation is freed before the account is stored.
        activity.dismissProgressDialog();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The user is set before refresh and sync, so both work on the new account; the screen
        // closes last.
        session.setUser(user);
        session.refresh(1, null);
        SyncTask syncTask = SyncTask.getInstance();
        syncTask.setState(1);
        syncTask.sync(true);
        NavigationManager.getInstance().goBackOne(fragmentId);
    }

    /**
     * Answer of a sign-in (with an e-mail code or an external id): a known, complete account is
     * signed in; a new one goes on with the account form.
     */
    public void onSignInAnswer(Response<API.Envelope<APIUser>> response) {
        // The answer can arrive after the screen closed; nothing is shown then.
        if (!isActive()) {
            return;
        }
        // HTTP errors and empty bodies count as server errors, unlike a readable envelope with a
        // bad status.
        if (!response.isSuccessful() || response.body() == null) {
            showLoginError(R.string.error_api_general);
            return;
        }
        API.Envelope<APIUser> envelope = response.body();
        // The waiting screen is dismissed here because showAccountForm puts it up again only when
        // an avatar URL needs downloading.
        if (envelope.status == STATUS_NO_ACCOUNT) {
            activity.dismissProgressDialog();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            showAccountForm(externalName, externalAvatarUrl);
            return;
        }
        // Any other non-zero status, or a success without data, is a login error.
        if (envelope.status != 0 || envelope.data == null) {
            showLoginError(R.string.error_login_general);
            return;
        }
        // A known account without a name is stored in the session and finished through the form as
        // type 11, without the e-mail field.
        if (TextUtils.isEmpty(envelope.data.getName())) {
            activity.dismissProgressDialog();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            apiUser = envelope.data;
            session.setUser(envelope.data);
            accountType = 11;
            showAccountForm(null, null);
            return;
        }
        onSignedIn(envelope.data);
    }

    /**
     * Avatar URL given by the other service, downloaded as the automatic avatar of a new account.
     */
    public String externalAvatarUrl;

    /**
     * Answer of the Google user info call (AccountCallbacks.onAuthResult).
     */
    public static final class UserDataCallback implements Callback<UserInfoService.UserInfo> {
        public final LoginFragment fragment;

        public UserDataCallback(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call<UserInfoService.UserInfo> call, Response<UserInfoService.UserInfo> response) {
            if (!fragment.isActive()) {
                return;
            }
            // A failed call or empty body ends the attempt before any field changes.
            UserInfoService.UserInfo info = response.body();
            if (!response.isSuccessful() || info == null) {
                fragment.showLoginError(R.string.error_login_general);
                return;
            }
            // Set before signInWithExternalId, because onSignInAnswer reads it when the server
            // answers; sub is the Google account id used as the external id.
            fragment.externalAvatarUrl = info.picture;
            fragment.signInWithExternalId(2, info.sub, info.name, info.email);
        }

        @Override
        public void onFailure(Call<UserInfoService.UserInfo> call, Throwable t) {
            fragment.showLoginError(R.string.error_login_general);
        }
    }

    /**
     * Answer of the e-mail code request: the code field and its button appear.
     */
    public static final class RequestEmailCodeCallback implements Callback<API.Envelope<Object>> {
        public final LoginFragment fragment;

        public RequestEmailCodeCallback(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call<API.Envelope<Object>> call, Response<API.Envelope<Object>> response) {
            if (!fragment.isActive()) {
                return;
            }
            // The waiting screen and orientation are released before the status check, so an error
            // leaves the same screen as a success.
            fragment.activity.dismissProgressDialog();
            fragment.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // A non-zero envelope status counts as failure even when HTTP succeeded.
            if (!response.isSuccessful() || response.body() == null || response.body().status != 0) {
                fragment.showLoginError(R.string.error_api_general);
                return;
            }
            // The code field appears with its button and gets focus so the user can type the code
            // at once.
            fragment.rootView.findViewById(R.id.sign_in_email_code).setVisibility(View.VISIBLE);
            fragment.rootView.findViewById(R.id.sign_in).setVisibility(View.VISIBLE);
            fragment.rootView.findViewById(R.id.sign_in_email_code).requestFocus();
        }

        @Override
        public void onFailure(Call<API.Envelope<Object>> call, Throwable t) {
            fragment.showLoginError(R.string.error_api_general);
        }
    }

    /**
     * Answer of a sign-in with an e-mail code or an external id.
     */
    public static final class SignInWithCodeCallback implements Callback<API.Envelope<APIUser>> {
        public final LoginFragment fragment;

        public SignInWithCodeCallback(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call<API.Envelope<APIUser>> call, Response<API.Envelope<APIUser>> response) {
            // No isActive check is needed here, since onSignInAnswer makes it.
            fragment.onSignInAnswer(response);
        }

        @Override
        public void onFailure(Call<API.Envelope<APIUser>> call, Throwable t) {
            fragment.showLoginError(R.string.error_api_general);
        }
    }

    /**
     * Answer of the account creation.
     */
    public static final class CreateAccountCallback implements Callback<API.Envelope<APIUser>> {
        public final LoginFragment fragment;

        public CreateAccountCallback(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call<API.Envelope<APIUser>> call, Response<API.Envelope<APIUser>> response) {
            if (!fragment.isActive()) {
                return;
            }
            // A success without data is also an error, because onSignedIn needs the user.
            if (!response.isSuccessful() || response.body() == null || response.body().status != 0
                    || response.body().data == null) {
                fragment.showLoginError(R.string.error_api_general);
                return;
            }
            fragment.onSignedIn(response.body().data);
        }

        @Override
        public void onFailure(Call<API.Envelope<APIUser>> call, Throwable t) {
            fragment.showLoginError(R.string.error_api_general);
        }
    }

    /**
     * Answer of the update of an account that was signed in before its form was complete.
     */
    public static final class UpdateAccountCallback implements Callback<API.Envelope<APIUser>> {
        public final LoginFragment fragment;

        public UpdateAccountCallback(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(Call<API.Envelope<APIUser>> call, Response<API.Envelope<APIUser>> response) {
            if (!fragment.isActive()) {
                return;
            }
            // The same checks as for account creation; a complete answer signs the updated account
            // in.
            if (!response.isSuccessful() || response.body() == null || response.body().status != 0
                    || response.body().data == null) {
                fragment.showLoginError(R.string.error_api_general);
                return;
            }
            fragment.onSignedIn(response.body().data);
        }

        @Override
        public void onFailure(Call<API.Envelope<APIUser>> call, Throwable t) {
            fragment.showLoginError(R.string.error_api_general);
        }
    }

    /**
     * The Apple sign-in page. The server ends the sign-in by sending the page to its "apple-done"
     * address, whose query holds the Apple id, name and e-mail.
     */
    public static final class AppleSignInWebViewClient extends WebViewClient {
        public final LoginFragment fragment;

        public AppleSignInWebViewClient(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads go through handle; the String one serves platforms before API 24.
            return handle(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handle(view, Uri.parse(url));
        }

        private boolean handle(WebView view, Uri uri) {
            // Any other address returns false, so the WebView loads it as usual.
            if (uri.getPath() == null || !uri.getPath().endsWith("/login/apple-done")) {
                return false;
            }
            // The page is hidden once the done address is reached, whatever the outcome.
            view.setVisibility(View.GONE);
            String error = uri.getQueryParameter("error");
            if (error != null) {
                // A cancelled authorization ends silently, with the page already hidden; returning
                // true stops the WebView from loading the done address.
                if (!"user_cancelled_authorize".equals(error)) {
                    fragment.showLoginError(R.string.error_login_general);
                }
                return true;
            }
            // A missing id reaches signInWithExternalId as null, which shows the login error.
            fragment.signInWithExternalId(4, uri.getQueryParameter("id"), uri.getQueryParameter("name"),
                    uri.getQueryParameter("email"));
            return true;
        }
    }

    /**
     * Result of the Facebook login: the profile (id, name, e-mail, picture) is read from the Graph
     * API, then the account is signed in with it.
     */
    public static final class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        public final LoginFragment fragment;

        public FacebookLoginCallback(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(LoginResult result) {
            GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                            // A null profile or a closed screen ends with the login error toast.
                            if (object == null || !fragment.isActive()) {
                                fragment.showLoginError(R.string.error_login_general);
                                return;
                            }
                            JSONObject picture = object.optJSONObject("picture");
                            JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
                            // is_silhouette defaults to true, so a picture without that key is
                            // treated as a placeholder and not used as the avatar.
                            if (pictureData != null && !pictureData.optBoolean("is_silhouette", true)) {
                                fragment.externalAvatarUrl = pictureData.optString("url", null);
                            }
                            fragment.signInWithExternalId(6, object.optString("id", null),
                                    object.optString("name", null), object.optString("email", null));
                        }
                    });
            Bundle parameters = new Bundle();
            // Only these fields are asked for; picture.type(large) asks for a large picture.
            parameters.putString("fields", "id,name,email,picture.type(large)");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            ErrorReporter.report(error);
            fragment.showLoginError(R.string.error_login_general);
        }
    }

    /**
     * Loading of the avatar image saved on the device: a loaded avatar is sent with the account; a
     * missing one shows the default image instead.
     */
    public static final class AvatarLoadingListener implements ImageLoader.LoadCallback {
        public final LoginFragment fragment;

        public AvatarLoadingListener(LoginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoaded() {
            // A loaded saved avatar becomes the automatic one and replaces any picked image.
            fragment.useAutomaticAvatar = true;
            fragment.usePickedAvatar = false;
        }

        @Override
        public void onError() {
            // Without the image the avatar is marked missing and fragment action 1 is posted on
            // the main thread.
            fragment.hasAvatar = false;
            App.postToMain(new FragmentActionRunnable(1, fragment));
        }
    }

    /**
     * Downloads the avatar of the other service (AvatarLoadRunnable), shows it and dismisses the
     * waiting screen.
     */
    public static final class LoadAvatarFromUrlAndDismissWaitingScreenThread extends Thread {
        public final LoginFragment fragment;
        public final String url;

        public LoadAvatarFromUrlAndDismissWaitingScreenThread(LoginFragment fragment, String url) {
            // The thread name makes it recognizable in thread dumps.
            super("LoadAvatarFromUrl");
            this.fragment = fragment;
            this.url = url;
        }

        public LoginFragment getLoginFragment() {
            return fragment;
        }

        @Override
        public void run() {
            // run is called directly, so the download happens on this thread and off the main
            // thread; the target path is the avatar directory joined with "automatic_avatar".
            new AvatarLoadRunnable(this, UserSession.getAvatarDirectory().concat("automatic_avatar"), 0).run();
        }
    }
}
