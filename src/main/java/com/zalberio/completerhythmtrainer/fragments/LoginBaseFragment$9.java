package com.zalberio.completerhythmtrainer.fragments;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalberio.completerhythmtrainer.TwitterAccessService;

import s9.w_2;

class LoginBaseFragment$9 extends WebViewClient {
    public final LoginBaseFragment fragment;
    /**
     * Supplied at construction because the redirect URL provides only the token and verifier, not
     * this secret.
     */
    public final String requestTokenSecret;

    public LoginBaseFragment$9(LoginBaseFragment fragment, String str) {
        this.fragment = fragment;
        this.requestTokenSecret = str;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL outside that scheme loads through the normal WebView handling.
        if (!url.startsWith("twittersdk://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Replacing the page and hiding the view keeps the redirect target off screen.
        view.loadUrl("about:blank");
        view.setVisibility(View.GONE);
        Uri uri = Uri.parse(url);
        String oauthToken = uri.getQueryParameter("oauth_token");
        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
        int i = LoginBaseFragment.REQUEST_CODE_SIGN_IN;
        this.fragment.showLoginWebView(false);
        // Sign the access token request with the request token and its secret
        ma.a_2 consumer = new ma.a_2("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // Token and secret are set on the consumer before it is wrapped into the client below.
        consumer.l = oauthToken;
        consumer.m.l = this.requestTokenSecret;
        w_2.b_2 clientBuilder = new w_2.b_2();
        clientBuilder.a(new ma.c_2(consumer));
        w_2 client = new w_2(clientBuilder);
        retrofit2.v_2.b_2 retrofitBuilder = new retrofit2.v_2.b_2();
        retrofitBuilder.b("https://api.twitter.com/");
        retrofitBuilder.a(new ka.k_2());
        // Assigning the built client makes Retrofit send requests through it.
        retrofitBuilder.b = client;
        retrofitBuilder.c().b(TwitterAccessService.class).getAccessToken(oauthToken, oauthVerifier).e(new LoginBaseFragment$10(this.fragment));
        // Returning true tells the WebView the URL was handled, so it does not try to load the
        // custom scheme itself.
        return true;
    }
}
