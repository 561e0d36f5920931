/*
 * Reads a Retrofit String body as a form-encoded query string, extracts oauth_token and
 * oauth_token_secret, and starts a TwitterLoginTask through App.runTask with both; any other
 * outcome reports the general login error.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.net.Uri;
import android.text.TextUtils;

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.R;

import ia.a_2;
import retrofit2.b_2;
import retrofit2.u_2;

class LoginBaseFragment$8 implements a_2<String>
{
    public final LoginBaseFragment fragment;

    public LoginBaseFragment$8(LoginBaseFragment fragment) {
        this.fragment = fragment;
    }

    public void b(b_2<String> call, u_2<String> response) {
        // The body is used only after response.b() passes and the field response.b is non-null.
        if (response != null && response.b() && response.b != null) {
            // Prefixing a placeholder host and "?" lets Uri parse the body as a query, so
            // "oauth_token=A&oauth_token_secret=B" yields A and B.
            Uri uri = Uri.parse("http://localhost?" + response.b);
            String oauthToken = uri.getQueryParameter("oauth_token");
            String oauthTokenSecret = uri.getQueryParameter("oauth_token_secret");
            // Both values must be non-empty, or control falls through to the error.
            if (!(TextUtils.isEmpty(oauthToken) || TextUtils.isEmpty(oauthTokenSecret))) {
                App.runTask(new TwitterLoginTask(this, oauthToken, oauthTokenSecret));
                return;
            }
        }
        this.fragment.showLoginError(R.string.error_login_general);
    }

    /**
     * The Throwable is not inspected, so every failure shows the same message.
     */
    public void a(b_2<String> call, Throwable t) {
        this.fragment.showLoginError(R.string.error_login_general);
    }
}
