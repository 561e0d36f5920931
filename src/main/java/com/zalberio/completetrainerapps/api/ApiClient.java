package com.zalberio.completetrainerapps.api;

import android.text.TextUtils;

import com.zalberio.completetrainerapps.App;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import unnamed.LeaderboardsCallback;

/**
 * Builds the Retrofit client of the server API. The base URL is a setting: the system property
 * "crt.api.baseUrl" when set (the start runner points it at the local server stand-in), else the
 * preference "api_base_url", else DEFAULT_BASE_URL.
 * <p>
 * The addresses of the sign-in services are settings the same way (getSetting: the system property
 * "crt." plus the name, else the preference of that name). Their defaults are the services' own
 * addresses, or, when the system property "crt.signin.baseUrl" is set, the sign-in stand-in
 * served there.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "crt.api.baseUrl";
    public static final String BASE_URL_PREFERENCE = "api_base_url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8787/";

    public final String baseUrl;
    public final API api;

    public ApiClient() {
        this(getBaseUrl());
    }

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        api = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(API.class);
    }

    public static final String SIGN_IN_STAND_IN_PROPERTY = "crt.signin.baseUrl";
    public static final String GOOGLE_AUTHORIZATION_ENDPOINT = "google_authorization_endpoint";
    public static final String GOOGLE_TOKEN_ENDPOINT = "google_token_endpoint";
    public static final String GOOGLE_APIS_URL = "google_apis_url";
    public static final String GOOGLE_CLIENT_ID = "google_client_id";
    public static final String GOOGLE_REDIRECT_URI = "google_redirect_uri";
    public static final String APPLE_AUTHORIZE_URL = "apple_authorize_url";
    public static final String APPLE_CLIENT_ID = "apple_client_id";

    public static String getSetting(String name) {
        String value = System.getProperty("crt." + name);
        if (TextUtils.isEmpty(value) && App.instance != null) {
            value = App.getStringPreference(name, null);
        }
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        String standIn = System.getProperty(SIGN_IN_STAND_IN_PROPERTY);
        if (!TextUtils.isEmpty(standIn) && !standIn.endsWith("/")) {
            standIn = standIn + "/";
        }
        boolean useStandIn = !TextUtils.isEmpty(standIn);
        switch (name) {
            case GOOGLE_AUTHORIZATION_ENDPOINT:
                return useStandIn ? standIn + "google/authorize" : "https://accounts.google.com/o/oauth2/v2/auth";
            case GOOGLE_TOKEN_ENDPOINT:
                return useStandIn ? standIn + "google/token" : "https://oauth2.googleapis.com/token";
            case GOOGLE_APIS_URL:
                return useStandIn ? standIn + "google/" : "https://www.googleapis.com/";
            case GOOGLE_CLIENT_ID:
                return "GOOGLE_CLIENT_ID";
            case GOOGLE_REDIRECT_URI:
                return "com.zalberio.completerhythmtrainer:/oauth2redirect";
            case APPLE_AUTHORIZE_URL:
                return useStandIn ? standIn + "apple/authorize" : "https://appleid.apple.com/auth/authorize";
            case APPLE_CLIENT_ID:
                return "APPLE_CLIENT_ID";
            default:
                return null;
        }
    }

    /**
     * AppAuth's configuration of the Google sign-in. Its default connections accept https only;
     * when the sign-in stand-in is set ("crt.signin.baseUrl"), that address alone may be reached
     * over http, and every other address still goes through the default.
     */
    public static AppAuthConfiguration getAppAuthConfiguration() {
        String standIn = System.getProperty(SIGN_IN_STAND_IN_PROPERTY);
        if (TextUtils.isEmpty(standIn)) {
            return AppAuthConfiguration.DEFAULT;
        }
        final String prefix = standIn.endsWith("/") ? standIn : standIn + "/";
        return new AppAuthConfiguration.Builder().setConnectionBuilder(uri -> {
            if (!uri.toString().startsWith(prefix)) {
                return DefaultConnectionBuilder.INSTANCE.openConnection(uri);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(false);
            return connection;
        }).build();
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(url) && App.instance != null) {
            url = App.getStringPreference(BASE_URL_PREFERENCE, null);
        }
        return TextUtils.isEmpty(url) ? DEFAULT_BASE_URL : url;
    }

    /**
     * The leaderboards opt-in change (SetLeaderboardsTask) under the name callers holding an
     * ApiClient use: new Thread(apiClient.new LeaderboardsTask(enabled, callback)).start().
     */
    public class LeaderboardsTask extends SetLeaderboardsTask {

        public LeaderboardsTask(boolean enabled, LeaderboardsCallback callback) {
            super(enabled, callback);
        }
    }
}
