/*
 * Builds a scrolling list of achievement cards under a flexible-space header and keeps card images
 * attached only while their cards are on screen. The layout supplies either one card column or a
 * left and right pair, and onCreateView caches sizes, colours and strings before calling
 * loadAchievements. Per-card data sits in maps keyed by card index, parallel to cardLayouts.
 * onScrollChanged uses these maps to give each newly visible card an image and to return hidden
 * cards' images to a reuse pool. The refreshing flag stops refresh-time events from reloading or
 * navigating away.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.R;

import java.util.ArrayList;
import java.util.Hashtable;

import util.ThemeUtils;

public class AchievementsBaseFragment extends FlexibleSpaceFragment {

  public LinearLayout listOfCards;
  public LinearLayout listOfCardsLeft, listOfCardsRight;

  /**
   * Index i here is the key into loadedImages, imageFileNames and unlockedFlags; each card needs
   * an unlocked flag before it scrolls into view, because the flag is unboxed without a null
   * check.
   */
  public ArrayList<LinearLayout> cardLayouts = new ArrayList<LinearLayout>();
  public Hashtable<Integer, ImageView> loadedImages = new Hashtable<Integer, ImageView>();
  public Hashtable<Integer, String> imageFileNames = new Hashtable<Integer, String>();
  public Hashtable<Integer, Boolean> unlockedFlags = new Hashtable<Integer, Boolean>();
  /**
   * Images taken from hidden cards wait here and are reused last in, first out before any new view
   * is inflated.
   */
  public ArrayList<ImageView> recycledImageViews = new ArrayList<ImageView>();
  public boolean refreshing = false;

  public int iconSize = 0;
  public int arcStrokeWidth = 0;
  public int arcColor;
  public String lockedText, unlockedDateFormat, updatedDateFormat;
  public int unlockedCount = 0, totalCount = 0;

  @Override
  public String getShareText() {
    return String.format(
      getResources().getString(R.string.share_achievements),
      unlockedCount,
      totalCount
    );
  }

  @Override
  public String getSubtitle() {
    return super.getProgressionText();
  }

  @Override
  public String getProgressionText() {
    return String.format(
      getResources().getString(R.string.achievements_progression),
      0
    );
  }

  @Override
  public boolean onOptionsItemSelectedId(int menuItemId) {
    // Refresh is reported as handled with no further work here; any other id goes to the
    // activity's shared menu handling.
    if (menuItemId == R.id.menu_refresh) {
      return true;
    } else {
      return activity.handleMenuItem(menuItemId);
    }
  }

  @Override
  public void navigateToMain() {
    super.navigateToMain();
    activity.showFragment(MainFragment.class, null, null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflateFlexibleLayouts(
      R.layout.fragment_base_flexiblespace,
      R.layout.fragment_flexible_cards,
      container,
      ThemeUtils.getThemeColor(activity, R.attr.App_ActionBarAchievementsColor)
    );

    // A single-column layout has list_of_cards; when it is absent, the two column ids are used and
    // listOfCards stays null.
    View v = rootView.findViewById(R.id.list_of_cards);
    if (v != null) {
      listOfCards = (LinearLayout)v;
    } else {
      listOfCardsLeft = (LinearLayout)rootView.findViewById(R.id.list_of_cards_left);
      listOfCardsRight = (LinearLayout)rootView.findViewById(R.id.list_of_cards_right);
    }
    
    setupFlexibleSpace("achievements");

    fadeTitleEnabled = true;
    if (activity.screen.isTablet() || activity.screen.getWidthDp() >= 600) {
      // On tablets or screens at least 600dp wide, the title starts fading later. For example, a
      // flexibleSpaceRange of 400 and an actionBarHeight of 112 give 400 - 280 = 120, and negative
      // results clamp to 0.
      minTitleScroll = (int)Math.max(0.0f, flexibleSpaceRange - actionBarHeight * 2.5f);
    }
    
    activity.showLoading(
      true,
      R.string.achievements_loading,
      true
    );

    iconSize = getResources().getDimensionPixelSize(R.dimen.card_achievement_iconSize);
    arcStrokeWidth =
        getResources().getDimensionPixelSize(R.dimen.card_achievement_circle_arcStrokeWidth);
    arcColor = ThemeUtils.getThemeColor(activity, R.attr.App_CardAchievementArcColor);
    lockedText = getResources().getString(R.string.achievement_locked);
    unlockedDateFormat = getResources().getString(R.string.achievement_unlocked_date);
    updatedDateFormat = getResources().getString(R.string.achievement_updated_date);

    loadAchievements(false);

    return rootView;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_refresh) {
      // The loading indicator is shown even when there is no achievementsClient and so no reload
      // starts.
      if (activity.achievementsClient != null) {
        loadAchievements(true);
      }
      activity.showLoading(
        true,
        R.string.achievements_loading,
        true
      );
      return true;
    }
    return false;
  }

  @Override
  public void onFragmentShown() {
    if (!refreshing && activity.achievementsClient != null) {
      loadAchievements(false);
    }
  }

  @Override
  public void onRefresh() {
    loadAchievements(true);
  }

  @Override
  public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    super.onScrollChanged(scrollY, firstScroll, dragging);

    // Visible cards get an image; cards scrolled out of view hand theirs back for reuse
    Rect scrollBounds = new Rect();
    scrollView.getHitRect(scrollBounds);
    for(int i=0;i<cardLayouts.size();i++) {
      ImageView image = loadedImages.get(i);
      // Returns true when any part of the card lies inside the scroll view's visible area.
      if (cardLayouts.get(i).getLocalVisibleRect(scrollBounds)) {
        RelativeLayout card = (RelativeLayout)cardLayouts.get(i).getChildAt(0);
        if (image == null) {
          if (recycledImageViews.size() > 0) {
            image = recycledImageViews.remove(recycledImageViews.size()-1);
          } else {
            image = (ImageView)layoutInflater.inflate(
              R.layout.achievement_image,
              card,
              false
            );
          }
          loadedImages.put(i, image);
          // Index 0 puts the image beneath the card's other children, and the removal path relies
          // on the image being child 0.
          card.addView(image, 0);
          String fileName = imageFileNames.get(i);
          i8.d_2 imageLoader = i8.d_2.c();
          String uri = "assets://drawable/" + fileName;
          i8.c_2 displayOptions = ImageLoader.getInstance().displayOptions;
          imageLoader.b(uri, new n8.b_2(image), displayOptions, null, null);
          // Locked achievements draw at alpha 50 of 255, about 20% opacity, while unlocked ones
          // are fully opaque.
          int alpha = 50;
          if (unlockedFlags.get(i).booleanValue()) {
            alpha = 255;
          }
          image.setImageAlpha(alpha);
        }
      } else {
        if (image != null) {
          RelativeLayout card = (RelativeLayout)cardLayouts.get(i).getChildAt(0);
          card.removeViewAt(0);
          // The drawable is cleared before pooling, so a reused view shows nothing until its new
          // image arrives.
          image.setImageResource(0);
          loadedImages.remove(i);
          recycledImageViews.add(image);
        }
      }
    }
  }

  public void loadAchievements(boolean forceReload) {}

}
