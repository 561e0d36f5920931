/*
 * Routes results from the login and account screens back to the fragment that owns this callback.
 * onAuthResult expects a LoginFragment: on a token response it builds a Retrofit user-info service
 * and fetches the profile with the access token, and LoginFragment.UserDataCallback handles the
 * reply. onUserNameEdited and onClick expect a MyAccountFragment and start one of its inner
 * threads. In onClick, type 1 leaves the school and any other value deletes the account.
 */
package com.zalberio.completetrainerapps.fragments;

import android.text.Editable;

import com.zalberio.completerhythmtrainer.R;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.TokenResponse;

import com.zalberio.completetrainerapps.api.ApiClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import unnamed.AppDialog;
import unnamed.ClickableCallback;
import unnamed.DebugLogger;
import unnamed.TextInputCallback;
import unnamed.UserInfoService;

public final class AccountCallbacks implements TextInputCallback, ClickableCallback {

    public final int type;
    public final FullScreenDialogFragment fragment;

    public AccountCallbacks(FullScreenDialogFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    public void onAuthResult(TokenResponse response, AuthorizationException ex) {
        // The cast requires this callback to have been built with a LoginFragment; any other
        // fragment throws ClassCastException here.
        final LoginFragment loginFragment = (LoginFragment)fragment;
        // A null response counts as failure whether or not ex is set, so the general error is
        // always shown on this path, and ex is only logged when present.
        if (response == null) {
            if (ex != null) DebugLogger.log(ex.toString());
            loginFragment.showLoginError(R.string.error_login_general);
            return;
        }

        // The service is built on each call against the base URL stored under GOOGLE_APIS_URL, and
        // Moshi converts the JSON replies.
        UserInfoService userData = new Retrofit.Builder()
                .baseUrl(ApiClient.getSetting(ApiClient.GOOGLE_APIS_URL))
                .addConverterFactory(MoshiConverterFactory.create())
                .build().create(UserInfoService.class);
        // enqueue sends the request asynchronously, so this method returns before the login
        // finishes; the callback completes it.
        userData.getUserInfo(response.accessToken).enqueue(new LoginFragment.UserDataCallback(loginFragment));
    }

    @Override
    public void onUserNameEdited(Editable newName) {
        MyAccountFragment myAccountFragment = (MyAccountFragment)fragment;
        myAccountFragment.new OnUserNameEditedThread(newName).start();
    }

    @Override
    public void onClick(AppDialog dialog) {
        final MyAccountFragment myAccountFragment = (MyAccountFragment)fragment;
        switch(type) {
            default:
                myAccountFragment.new ReallyReallyDeleteAccountThread().start();
                break;
            case 1:
                myAccountFragment.new LeaveSchoolThread().start();
                break;
        }
    }
}
