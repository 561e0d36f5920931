package com.zalberio.completerhythmtrainer.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.R;

import java.util.Calendar;

import util.ThemeUtils;

public class AboutFragment extends BaseFragment {

  @Override
  public boolean allowsBackNavigation() {
    return false;
  }

  @Override
  public void navigateToMain() {
    super.navigateToMain();
    // Leaves the about screen by going back in the activity rather than showing a named fragment.
    activity.goBack();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflateLayouts(
      R.layout.fragment_base,
      R.layout.fragment_about,
      container
    );

    // Limit the scroll view's height when there is room to spare
    if (activity.screen.isTablet()) {
      // The room left is the screen height minus twice the bar height. For example, a 1600 px
      // screen with 112 px bars leaves 1376 px; with an about_maxHeight of 1000 px the scroll view
      // is pinned to 1000 px, while smaller screens keep the layout's own height.
      int availableHeight =
          activity.screen.getHeight() -
          activity.screen.getBarHeight() -
          activity.screen.getBarHeight();
      int maxHeight = getResources().getDimensionPixelSize(R.dimen.about_maxHeight);
      if (availableHeight > maxHeight) {
        ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = maxHeight;
        scrollView.setLayoutParams(params);
      }
    }

    // If the package lookup fails, the exception is swallowed and version_number keeps the text
    // the layout gave it.
    try {
      PackageInfo pInfo =
          activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      ((TextView)rootView.findViewById(R.id.version_number)).setText(pInfo.versionName);
    } catch(PackageManager.NameNotFoundException e) {}
    
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    String year = "2018";
    if (currentYear > 2018) {
      year += "-"+currentYear;
    }
    ((TextView)rootView.findViewById(R.id.copyright)).setText(
      String.format(getResources().getString(R.string.copyright), year)
    );

    TextView tv = (TextView)rootView.findViewById(R.id.rate_the_app);
    // Each link's text is wrapped with one UnderlineSpan over its full length and then wired to
    // this fragment's onClick; the next two blocks repeat the same steps.
    SpannableString ss1 = new SpannableString(tv.getText());
    ss1.setSpan(new UnderlineSpan(), 0, ss1.length(), 0);
    tv.setText(ss1);
    tv.setOnClickListener(this);

    tv = (TextView)rootView.findViewById(R.id.send_us_feedback);
    SpannableString ss2 = new SpannableString(tv.getText());
    ss2.setSpan(new UnderlineSpan(), 0, ss2.length(), 0);
    tv.setText(ss2);
    tv.setOnClickListener(this);

    tv = (TextView)rootView.findViewById(R.id.changelog);
    SpannableString ss3 = new SpannableString(tv.getText());
    ss3.setSpan(new UnderlineSpan(), 0, ss3.length(), 0);
    tv.setText(ss3);
    tv.setOnClickListener(this);

    // The social buttons also share onClick and are told apart only by view id.
    rootView.findViewById(R.id.facebook_button).setOnClickListener(this);
    rootView.findViewById(R.id.twitter_button).setOnClickListener(this);
    rootView.findViewById(R.id.instagram_button).setOnClickListener(this);

    ImageView backgroundImage = (ImageView)rootView.findViewById(R.id.background_image);
    ImageLoader.displayImage("drill_results_background.png", backgroundImage);
    int tintColor = ThemeUtils.getThemeColor(activity, R.attr.App_DrillResultsBackgroundImageTint);
    // A theme tint of 0 leaves the image untinted; otherwise SRC_IN keeps the image's shape and
    // alpha and fills it with the tint colour.
    if(tintColor != 0) {
      backgroundImage.setColorFilter(
        tintColor,
        PorterDuff.Mode.SRC_IN
      );
    }

    return rootView;
  }

  @Override
  public void onPauseFragment() {
    // Looks up the view in rootView, so this method and onResumeFragment assume onCreateView has
    // already run.
    View backgroundImage =
        rootView.findViewById(R.id.background_image);
    backgroundImage.clearAnimation();
    super.onPauseFragment();
  }

  @Override
  public void onResumeFragment() {
    // A fresh animation instance is loaded on every resume and is cleared again on pause.
    Animation backgroundAnimation = AnimationUtils.loadAnimation(
      activity,
      R.anim.drillresults_background
    );
    View backgroundImage =
        rootView.findViewById(R.id.background_image);
    backgroundImage.startAnimation(backgroundAnimation);
    super.onResumeFragment();
  }

  @Override
  public void onClick(View v) {
    if(X()) {
      switch(v.getId()) {
        case R.id.changelog:
          Intent feedbackIntent = new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://app.example/changelog/android/"));
          startActivitySafely(feedbackIntent);
          break;
        case R.id.send_us_feedback:
          // The feedback email has a fixed recipient, and its subject carries the installed
          // version name; the chooser lets the user pick a mail app.
          Intent emailIntent = new Intent(Intent.ACTION_SEND);
          emailIntent.setType("text/email"); 
          emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
              "hello@app.example"
          });
          try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
                activity.getPackageName(), 0);
            emailIntent.putExtra(
              Intent.EXTRA_SUBJECT,
              String.format(
              getResources().getString(R.string.feedback_subject),
              pInfo.versionName
            ));
          } catch(PackageManager.NameNotFoundException e) {
            // Without a version name, the subject extra is set to null rather than left out.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, (String)null);
          }
          startActivitySafely(Intent.createChooser(
            emailIntent,
            getResources().getString(R.string.feedback_title)
          ));
          break;
        case R.id.rate_the_app:
          AppUtils.rateApp(activity);
          break;
        case R.id.facebook_button:
          Intent facebookIntent =
              ThemeUtils.createViewIntent("https://www.facebook.com/exampleapp");
          startActivitySafely(facebookIntent);
          break;
        case R.id.twitter_button:
          // The app-specific URI is tried with a plain startActivity; any exception, including no
          // app handling the scheme, falls back to the web profile through startActivitySafely.
          try {
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("twitter://user?screen_name=ExampleApp"));
            startActivity(twitterIntent);
          } catch (Exception e) {
            Intent twitterIntent =
                ThemeUtils.createViewIntent("https://twitter.com/ExampleApp");
            startActivitySafely(twitterIntent);
          }
          break;
        case R.id.instagram_button:
          Intent instagramIntent =
              ThemeUtils.createViewIntent("https://www.instagram.com/examplesoftware/");
          startActivitySafely(instagramIntent);
          break;
      }

    }
  }

  /**
   * Only ActivityNotFoundException is caught, so when no app can take the intent the user gets a
   * short message instead of a crash.
   */
  public void startActivitySafely(Intent intent) {
    try {
      startActivity(intent);
    } catch(ActivityNotFoundException e) {
      AppUtils.showMessage("No valid app found");
    }
  }

}
