// Not built. The Facebook SDK's LoginManager.logInWithReadPermissions, as R8 had inlined it into
// the default case of LoginFragmentClickListener.onClick (callback registry, login request,
// start event logging, FacebookActivity intent). The built class calls the served Facebook SDK
// (LoginManager, CallbackManager) instead; these lines are kept here unchanged.
// Imports these lines used:
// import com.facebook.FacebookActivity;
// import com.facebook.FacebookException;
// import com.facebook.FacebookSdkNotInitializedException;
// import unnamed.ActivityCallbackRegistry;
// import unnamed.AppConfig;
// import unnamed.AudioLatency;
// import unnamed.AuthTokenHolder;
// import unnamed.BundleFactory;
// import unnamed.CollectionUtils;
// import unnamed.DateHolder;
// import unnamed.FacebookSdkCrashGuard;
// import unnamed.LoginActivityResultCallback;
// import unnamed.LoginCallbackWrapper;
// import unnamed.LoginConfig;
// import unnamed.LoginEnums;
// import unnamed.LoginEventLogger;
// import unnamed.LoginLoggerProvider;
// import unnamed.LoginSessionManager;
// import unnamed.SignInRequest;
// import unnamed.StringUtils;
// import unnamed.TokenManager;
// import unnamed.TokenState;
// import unnamed.Validator;
      default: {
        // Set before anything else, so it stays set even if the steps below fail.
        AppConfig.loginRequested = true;
        // Clears the current token, the auth token and the profile, and turns off express login in
        // the stored preferences. If the SDK is not initialized, a toast is shown and the error is
        // reported, but the login still goes on.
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
          fragment.showToast(R.string.error_login_general);
          ErrorReporter.report(e);
        }

        // A new registry is made on each click, so the fragment's manager no longer holds
        // callbacks from an earlier attempt.
        fragment.callbackManager = new ActivityCallbackRegistry();

        LoginSessionManager loginManager = LoginSessionManager.getInstance();
        ActivityCallbackRegistry cMgr = fragment.callbackManager;
        LoginFragment.FacebookLoginCallback callback =
          new LoginFragment.FacebookLoginCallback(fragment);

        // The whole request is built inside this branch. Without a registry, the code falls
        // through to Validator.fail at the end.
        if (cMgr != null) {
          int requestCode = StringUtils.toRequestCode(1);
          // Keyed by the request code derived from 1. startActivityForResult uses the same code
          // below, so the result reaches FacebookLoginCallback.
          cMgr.callbacks.put(requestCode, new LoginCallbackWrapper(loginManager, callback));

          LoginSessionManager loginManager2 = LoginSessionManager.getInstance();
          // Only read permissions may be asked for. The first publish permission found stops the
          // login through Validator.fail, and no activity is started.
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

          // Supplies the nonce and the code verifier that the request below uses.
          LoginConfig loginConfig = new LoginConfig(permissions);
          Log.w(
            LoginSessionManager.TAG,
            "You're calling logging in Facebook with an activity supports androidx activity result APIs. Please follow our document to upgrade to new APIs to avoid overriding onActivityResult()."
          );

          // Use S256 (1) when the code challenge can be derived, plain (2) otherwise
          String codeChallenge = (String) loginConfig.codeVerifier;
          int challengeMethod = 2;
          // If codeChallengeOf throws, the raw verifier is kept as the challenge and the method
          // stays 2.
          try {
            codeChallenge = AudioLatency.codeChallengeOf(codeChallenge);
            challengeMethod = 1;
          } catch (FacebookException ignored) {}

          // Random per attempt. The same id goes into the request and into the start event's
          // bundle.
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
          // True when a token is currently active. The messenger and family fields are fixed to
          // null or false.
          loginRequest.isReauthorize = TokenState.isCurrentTokenActive();
          loginRequest.messengerPageId = null;
          loginRequest.resetMessengerState = false;
          loginRequest.isFamilyLogin = false;
          loginRequest.shouldSkipAccountDeduplication = false;

          LoginEventLogger eventLogger = LoginLoggerProvider.instance
            .getLogger(fragment.activity);
          // The start event is logged only when a logger exists and is not in the crash guard's
          // blocked set.
          if (eventLogger != null) {
            // isFamilyLogin was just set to false, so the name used here is
            // "fb_mobile_login_start".
            String eventName = loginRequest.isFamilyLogin
              ? "foa_mobile_login_start"
              : "fb_mobile_login_start";
            if (
              !FacebookSdkCrashGuard.blockedLoggers.contains(eventLogger)
            ) {
              // Any Throwable raised while logging goes to handleCrash, so a logging failure does
              // not stop the login.
              try {
                ScheduledExecutorService executor =
                  LoginEventLogger.executor;
                Bundle bundle = BundleFactory.createBundle(authId);
                // If building the JSON fails, the bundle goes out without "6_extras" but is still
                // logged.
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
                eventLogger.logger.logEventImplicitly(eventName, bundle);
              } catch (Throwable th) {
                FacebookSdkCrashGuard.handleCrash(th, eventLogger);
              }
            }
          }

          int loginRequestCode = StringUtils.toRequestCode(1);
          LoginActivityResultCallback resultCallback =
            new LoginActivityResultCallback(loginManager2);
          // The callback is registered under the class-wide lock. An entry already stored for this
          // code is kept, and later clicks do not replace it.
          synchronized (ActivityCallbackRegistry.companion) {
            HashMap staticCallbacks = ActivityCallbackRegistry.staticCallbacks;
            if (!staticCallbacks.containsKey(loginRequestCode)) {
              staticCallbacks.put(loginRequestCode, resultCallback);
            }
          }

          // An explicit intent for FacebookActivity, with its action taken from the request's
          // login behavior.
          Intent intent = new Intent();
          intent.setClass(
            AppConfig.getApplicationContext(),
            FacebookActivity.class
          );
          intent.setAction(LoginEnums.intentAction(loginRequest.loginBehavior));

          // The request parcel is nested in a bundle under the key FacebookActivity is given.
          Bundle extras = new Bundle();
          extras.putParcelable("request", loginRequest);
          intent.putExtra("com.facebook.LoginFragment:Request", extras);

          // The activity is started only if the package manager resolves the intent. On success
          // the method returns here.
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
              return;
            } catch (ActivityNotFoundException e) {}
          }

          // Reached when the intent does not resolve or the start throws
          // ActivityNotFoundException. The error is logged with the request and then thrown out of
          // onClick.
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
        // Reached only when cMgr is null.
        Validator.fail(
          "Unexpected CallbackManager, " +
          "please use the provided Factory."
        );
        break;
      }
