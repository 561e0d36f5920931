/*
 * Turns the JSON object delivered to a com.facebook callback into a sign-in: only when response.d
 * is null does it read "id" and "name" and pass them to signInWithExternalId with code 6, and
 * every other path shows the general login error.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.text.TextUtils;

import com.zalberio.completerhythmtrainer.R;

import org.json.JSONObject;

class LoginBaseFragment$7 implements com.facebook.d_2.d_3 {
    public final LoginBaseFragment fragment;

    public LoginBaseFragment$7(LoginBaseFragment loginBaseFragment) {
        this.fragment = loginBaseFragment;
    }

    public void a(JSONObject jObject, com.facebook.g_2 response) {
        if (response.d == null) {
            String id = null;
            String userName = null;
            // getString throws when a key is absent or null, so a missing "name" fails the whole
            // login even if "id" is present.
            try {
                id = jObject.getString("id");
                userName = jObject.getString("name");
            } catch (Exception e) {
                this.fragment.showLoginError(R.string.error_login_general);
                return;
            }
            // An empty id string is rejected the same way as a missing one.
            if (!TextUtils.isEmpty(id)) {
                this.fragment.signInWithExternalId(6, id, userName);
            } else {
                this.fragment.showLoginError(R.string.error_login_general);
            }
        } else {
            this.fragment.showLoginError(R.string.error_login_general);
        }
    }
}
