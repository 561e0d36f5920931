package com.zalberio.completetrainerapps.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.Insets;

import com.zalberio.completerhythmtrainer.R;

import java.util.Calendar;

import unnamed.ViewLayoutHelper;
import unnamed.ResourceUtils;
import unnamed.Toaster;
import unnamed.AppHelper;
import unnamed.NumberFormatter;
import unnamed.ImageLoader;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
  @Override
  public final View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle
    savedInstanceState
  ) {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflateLayout(
      R.layout.fragment_base,
      R.layout.fragment_about,
      container
    );

    // getResourceId yields 0 when no such string exists, and in that case the title keeps the text
    // from the layout.
    int app_name_two_lines =
      AppHelper.getResourceId("app_name_two_lines", "string");
    if (app_name_two_lines != 0) {
      ((TextView)rootView.findViewById(R.id.title)).setText(
        app_name_two_lines
      );
    }

    // If the package lookup fails, the version label is left as laid out rather than breaking the
    // screen.
    try {
      PackageInfo pinfo = activity.getPackageManager().getPackageInfo(
        activity.getPackageName(), 0
      );
      ((TextView)rootView.findViewById(R.id.version_number)).setText(
        pinfo.versionName
      );
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    // Once the current year passes the fixed start year, the formatter builds a range from the
    // given prefix; otherwise the start year alone is shown.
    String yearStr = (currentYear > 2018) ?
      NumberFormatter.formatYearRange(currentYear, "2018-") :
      "2018";
    ((TextView)rootView.findViewById(R.id.copyright)).setText(
      String.format(
        getResources().getString(R.string.copyright), yearStr
      )
    );

    // Each link gets the link style and this fragment as its listener, so every tap is routed
    // through onClick by view id.
    TextView rate_the_app = rootView.findViewById(R.id.rate_the_app);
    ResourceUtils.applyLinkStyle(rate_the_app);
    rate_the_app.setOnClickListener(this);
    TextView send_us_feedback = rootView.findViewById(R.id.send_us_feedback);
    ResourceUtils.applyLinkStyle(send_us_feedback);
    send_us_feedback.setOnClickListener(this);
    TextView changelog = rootView.findViewById(R.id.changelog);
    ResourceUtils.applyLinkStyle(changelog);
    changelog.setOnClickListener(this);
    TextView privacy_policy = rootView.findViewById(R.id.privacy_policy);
    ResourceUtils.applyLinkStyle(privacy_policy);
    privacy_policy.setOnClickListener(this);

    rootView.findViewById(R.id.facebook_button).setOnClickListener(this);
    rootView.findViewById(R.id.bluesky_button).setOnClickListener(this);
    rootView.findViewById(R.id.instagram_button).setOnClickListener(this);

    ImageView background_view = (ImageView)rootView.findViewById(
      R.id.background_image
    );
    ImageLoader.loadAssetImage("drill_results_background.png", background_view);
    int tintColor = ResourceUtils.getThemeColor(
      R.attr.App_DrillResultsBackgroundImageTint, activity
    );
    // A tint of 0 means the theme gives no colour, so the image is left untinted.
    if (tintColor != 0) ResourceUtils.tintView(background_view, tintColor);

    updateLayout();

    return rootView;
  }

  @Override
  public final boolean canRefresh() {
    return false;
  }

  /**
   * On tablets the scroll view is shrunk to about_maxHeight when the space left after the status
   * bar and frame insets exceeds it. For example, a 1600 px screen with a 50 px status bar and 100
   * + 50 px insets leaves 1400 px, so a 1000 px maximum is applied. Phones keep their laid-out
   * height.
   */
  public final void updateLayout() {
    if (activity.contextHelper.isTablet()) {
      Insets frameMetrics = ViewLayoutHelper.getInstance().getMetrics();
      int maxHeight = getResources().getDimensionPixelSize(R.dimen.about_maxHeight);
      if (
        (activity.contextHelper.getScreenHeight() -
          activity.contextHelper.getStatusBarHeight() - frameMetrics.top - frameMetrics.bottom) > maxHeight
      ) {
        ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = maxHeight;
        scrollView.setLayoutParams(params);
      }
    }
  }

  @Override
  public final void onClick(View v) {
    // Clicks that arrive after the fragment is detached are dropped, since resources and
    // startActivity need an attached fragment.
    if(!isAdded()) return;

    int vId = v.getId();

    if (vId == R.id.rate_the_app) {
      AppHelper.launchReviewOrStore(activity);
    } else if (vId == R.id.send_us_feedback) {
      // The subject stays null if the version lookup fails, and the feedback email is still sent
      // without it.
      String subject = null;
      String versionName;
      try {
        PackageInfo pinfo = activity.getPackageManager().getPackageInfo(
          activity.getPackageName(), 0
        );
        versionName = pinfo.versionName;
        subject = String.format(
          getResources().getString(R.string.feedback_subject), versionName
        );
      } catch (PackageManager.NameNotFoundException ignored) {
      }
      AppHelper.sendFeedbackEmail(activity, subject);
    } else if (vId == R.id.changelog) {
      Intent intent = new Intent(
        Intent.ACTION_VIEW,
        Uri.parse("https://music-app.example/changelog/android/")
      );
      // If startActivity throws, for example when no app handles the intent, a snackbar is shown
      // instead of crashing.
      try {
        startActivity(intent);
      } catch (Exception e) {
        Toaster.showSnackbarText("No app found to handle intent");
      }
    } else if (vId == R.id.privacy_policy) {
      Intent intent = new Intent(
        Intent.ACTION_VIEW,
        Uri.parse("https://music-app.example/privacy_policy.html")
      );
      try {
        startActivity(intent);
      } catch (Exception e) {
        Toaster.showSnackbarText("No app found to handle intent");
      }
    } else if (vId == R.id.facebook_button) {
      Intent intent = ResourceUtils.createViewIntent(
        "https://www.facebook.com/examplemusicapp"
      );
      try {
        startActivity(intent);
      } catch (Exception e) {
        Toaster.showSnackbarText("No app found to handle intent");
      }
    } else if (vId == R.id.bluesky_button) {
      // Tries the app's own profile scheme first; if nothing handles it, falls back to the web
      // profile and then to a snackbar.
      try {
        startActivity(
          new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("bluesky://profile/studio.example")
          )
        );
      } catch (Exception ebsky) {
        Intent intent = ResourceUtils.createViewIntent(
          "https://bsky.app/profile/studio.example"
        );
        try {
          startActivity(intent);
        } catch (Exception eviewintent) {
          Toaster.showSnackbarText("No app found to handle intent");
        }
      }
    } else if (vId == R.id.instagram_button) {
      Intent intent = ResourceUtils.createViewIntent(
        "https://www.instagram.com/examplestudio"
      );
      try {
        startActivity(intent);
      } catch (Exception e) {
        Toaster.showSnackbarText("No app found to handle intent");
      }
    }
  }

  @Override
  public final void onResume() {
    // The animation is started here and cleared in onPause, so it runs only while the screen is in
    // the foreground.
    Animation background_animation = AnimationUtils.loadAnimation(activity, R.anim.drillresults_background);
    rootView.findViewById(R.id.background_image).startAnimation(background_animation);
    super.onResume();
  }

  @Override
  public final void onPause() {
    rootView.findViewById(R.id.background_image).clearAnimation();
    super.onPause();
  }
}
