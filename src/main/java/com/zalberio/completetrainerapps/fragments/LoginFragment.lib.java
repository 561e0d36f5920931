// Not built. The older version's LoginFragment (Google sign-in through Play services' GoogleSignIn
// internals: obfuscated GoogleSignInOptions fields, the sign-in intent parser, request 9001). The
// main version signs in to Google with AppAuth (LoginFragment.signInWithGoogle and
// AccountCallbacks.onAuthResult); its lines are kept here unchanged.
package com.zalberio.completetrainerapps.fragments;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import apiutil.ApiExceptions;
import reporting.ErrorReporter;
import signin.SignInClient;
import signin.SignInResult;
import signinutil.SignInIntentParser;
import signinutil.SignInOptionsExtension;
import tasks.TaskResult;

public class LoginFragment extends LoginBaseFragment {



    /**
     * Created in setupContent and read by the Google button's click listener, so a click can only
     * work after setupContent has run.
     */
    public SignInClient signInClient;



    /**
     * Handles only request code 9001, the code the Google button starts sign-in with. Every other
     * request code goes to the base fragment.
     */
    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Result of the Google sign-in activity
        if(requestCode == 9001) {
            // The returned intent is parsed into a status and an account. A success status that
            // comes without an account is still treated as a failure.
            SignInResult signInResult = SignInIntentParser.parse(data);
            GoogleSignInAccount account = signInResult.account;
            TaskResult task;
            if (signInResult.status.isSuccess() && account != null) {
                task = Tasks.forResult(account);
            } else {
                task = Tasks.forException(ApiExceptions.fromStatus(signInResult.status));
            }
            // Success and failure are both wrapped in a task, so the branches below read the
            // account or the exception from the same object.
            if(task.isSuccessful()) {
                GoogleSignInAccount googleAccount =
                        (GoogleSignInAccount)task.getResult();
                // On success the login buttons stay disabled. The account's k and n values go to
                // signInWithExternalId together with 2.
                signInWithExternalId(2, googleAccount.k, googleAccount.n);
            } else {
                // Re-enabled on every failure, cancellation included, so the user can try again.
                setLoginButtonsEnabled(true);
                // Stays 0 when the exception is not an ApiException. Since 0 is none of 7, 12501
                // or 16, such a failure is reported and shown.
                int statusCode = 0;
                if(task.getException() instanceof ApiException) {
                    statusCode = ((ApiException)task.getException()).getStatus().getStatusCode();
                }
                // A network failure shows the general error without reporting it. Codes 12501 and
                // 16 show nothing and report nothing.
                if(statusCode == 7) { // Network error
                    showLoginError(R.string.error_login_general);
                } else if(statusCode != 12501 && statusCode != 16) {
                    // Not cancelled
                    ErrorReporter.report(task.getException());
                    showLoginError(R.string.error_login_general);
                }
            }
        } else {
            super.onActivityResult2(requestCode, resultCode, data);
        }
    }



    @Override
    public void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // Build the sign-in options from a copy of the defaults
        GoogleSignInOptions defaults = GoogleSignInOptions.t;
        new HashSet<>();
        new HashMap<>();
        // Fails with a message before any field of the defaults is read.
        if (defaults == null) {
            throw new NullPointerException("null reference");
        }
        // The scopes are copied into a new set, so the removals and additions below leave the
        // defaults' own set unchanged.
        Set<Scope> scopes = new HashSet<>(defaults.k);
        boolean serverAuthCodeRequested = defaults.n;
        boolean forceCodeForRefreshToken = defaults.o;
        boolean idTokenRequested = defaults.m;
        String serverClientId = defaults.p;
        Account account = defaults.l;
        String hostedDomain = defaults.q;
        Map<Integer, SignInOptionsExtension> extensions = GoogleSignInOptions.G1(defaults.r);
        String logSessionId = defaults.s;
        // x is removed only when y is also in the set. Otherwise both stay as the defaults give
        // them.
        if (scopes.contains(GoogleSignInOptions.y)) {
            Scope redundantScope = GoogleSignInOptions.x;
            if (scopes.contains(redundantScope)) {
                scopes.remove(redundantScope);
            }
        }
        // w is added when an ID token is requested and either no account is set or the set already
        // holds a scope. For example, with an ID token requested and a null account, w is added.
        if (idTokenRequested && (account == null || !scopes.isEmpty())) {
            scopes.add(GoogleSignInOptions.w);
        }
        // The options are rebuilt with 3, the adjusted scope list and the other default values
        // passed through unchanged.
        GoogleSignInOptions options = new GoogleSignInOptions(3, new ArrayList<>(scopes), account,
                idTokenRequested, serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId,
                hostedDomain, extensions, logSessionId);

        signInClient = GoogleSignIn.getClient(activity, options);

        contentView.findViewById(R.id.login_button_google).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buttons are disabled only after the sign-in activity is started. The
                        // failure branch of onActivityResult2 turns them back on.
                        Intent signInIntent = signInClient.getSignInIntent();
                        startActivityForResult(signInIntent, 9001);
                        setLoginButtonsEnabled(false);
                    }
                }
        );
    }



}
