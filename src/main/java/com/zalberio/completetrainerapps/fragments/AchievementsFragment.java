/*
 * Shows one card per achievement definition, each with its title, description and unlock or update
 * date. Locked threshold achievements also get a progress percentage with an arc, and icons are
 * dimmed while locked. refreshCards either builds all cards or, after a state notification,
 * rewrites the existing ones in the same order, splitting them between two columns when the layout
 * has them. Icons are attached lazily: onScrollChanged gives visible cards an image, reusing
 * pooled views, and detaches and pools the images of cards scrolled away, using the per-index
 * names and unlock states that setupCard records.
 */
package com.zalberio.completetrainerapps.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import unnamed.RequestBuilder;
import unnamed.OverlayView;
import unnamed.ResourceUtils;
import unnamed.AppHelper;
import unnamed.ImageLoader;
import unnamed.ArrayUtils;

public class AchievementsFragment extends FlexibleSpaceFragment {

  /**
   * Either currentCardList alone holds all cards, or the left and right lists split them and
   * currentCardList points at the one being filled.
   */
  public LinearLayout currentCardList, leftCardList, rightCardList;
  public final ArrayList cardLayouts = new ArrayList();
  /**
   * All three tables are keyed by card index: the icon view currently attached, the icon file
   * name, and the last known unlock state.
   */
  public final Hashtable circleImages = new Hashtable(), imageNames = new Hashtable(), unlockedStates = new Hashtable();
  public int iconSize = 0, arcStrokeWidth = 0, arcColor;
  public String lockedText, unlockedDateFormat, updatedDateFormat;
  /**
   * Icon views taken off scrolled-away cards, kept for reuse instead of inflating new ones.
   */
  public final ArrayList recycledImages = new ArrayList();
  public int unlockedCount = 0, totalCount = 0;

  @Override
  public final View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = this.inflateLayout(
      R.layout.fragment_base_flexiblespace,
      R.layout.fragment_flexible_cards,
      container,
      ResourceUtils.getThemeColor(
        R.attr.App_ActionBarAchievementsColor, this.activity
      )
    );

    // The card count equals the number of definition names, and refreshCards loops over this
    // count.
    totalCount = ((String[]) RequestBuilder.getDefinitions().names).length;
      View cardList = rootView.findViewById(R.id.list_of_cards);
    // A single list id means a one-column layout; otherwise the layout offers left and right
    // columns.
    if(cardList != null) {
      currentCardList = (LinearLayout)cardList;
    } else {
      leftCardList = (LinearLayout)rootView.findViewById(R.id.list_of_cards_left);
      rightCardList = (LinearLayout)rootView.findViewById(R.id.list_of_cards_right);
    }

    this.setUpHeader();

    compactLayout = true;
    // On tablets or screens at least 600 dp wide, titleShiftStart becomes scrollRange minus 2.5
    // action bar heights, floored at 0. For example, with scrollRange 400 and a 112 px bar it is
    // 400 - 280 = 120.
    if(activity.contextHelper.isTablet() || activity.contextHelper.getScreenWidthDp() >= 600) {
        titleShiftStart = (int)Math.max(0, scrollRange-2.5f*actionBarHeight);
    }

    iconSize = getResources().getDimensionPixelSize(R.dimen.card_achievement_iconSize);
    arcStrokeWidth = getResources().getDimensionPixelSize(R.dimen.card_achievement_circle_arcStrokeWidth);
    arcColor = ResourceUtils.getThemeColor(R.attr.App_CardAchievementArcColor, this.activity);
    lockedText = getResources().getString(R.string.achievement_locked);
    unlockedDateFormat = getResources().getString(R.string.achievement_unlocked_date);
    updatedDateFormat = getResources().getString(R.string.achievement_updated_date);

    this.refresh(0);

    return rootView;
  }

  @Override
  public final void onNotification(int newState) {
    // Only states 0 and 3 trigger a rewrite of the existing cards; other notifications are
    // ignored.
    if(newState == 0 || newState == 3) {
      refreshCards(true);
    }
  }
  @Override
  public final void populateCards() {
    // Populating a detached fragment would fail on resources, so it is skipped.
    if(!this.isAdded()) return;
    refreshCards(false);
  }

  public final void refreshCards(boolean justStateChanged) {
    // Filling restarts in the left column when two columns exist.
    if(leftCardList != null) currentCardList = leftCardList;

    RequestBuilder definitions = RequestBuilder.getDefinitions();

    String[] achievementNames = (String[]) definitions.names;
    int[] achievementThresholds = (int[]) definitions.thresholds;
    unlockedCount = 0;

    // Create a card for each achievement
    for(int i = 0; i < totalCount; i++) {
      String achievementName = achievementNames[i];

      String iconName = "";
      int defIndex = ArrayUtils.indexOf(
        achievementNames, achievementName
      );
      if (defIndex != -1) {
        iconName = ((String[]) definitions.iconNames)[defIndex];
      }

      // The right column takes over at the midpoint rounded up: with 7 achievements, cards 0 to 3
      // go left and 4 to 6 go right.
      if(rightCardList != null && i == (totalCount+1)/2) {
        currentCardList = rightCardList;
      }

      // Was this achievement unlocked?
      int achievementCount = App.getCachedInt(
        RequestBuilder.getPreferenceKey(achievementName), 0
      );
      boolean wasUnlocked;
      // Threshold achievements unlock once the stored count reaches the threshold; others unlock
      // on any count above 0.
      if(definitions.hasThreshold(achievementName)) {
          int thresholdDefinitionIndex = ArrayUtils.indexOf(
            achievementNames, achievementName
          );
          int threshold = (thresholdDefinitionIndex == -1) ? 0 : achievementThresholds[thresholdDefinitionIndex];
          wasUnlocked = achievementCount >= threshold;
      } else {
          wasUnlocked = achievementCount > 0;
      }

      if(wasUnlocked) unlockedCount++;

      // Figure out current progression
      int progression = -1;
      // Locked threshold achievements get a whole-number percentage, so a count of 3 against a
      // threshold of 10 gives 30. All others keep -1, which setupCard takes as no progress to
      // draw.
      if(!wasUnlocked && definitions.hasThreshold(achievementName)) {
          int currentProgression = !definitions.hasThreshold(achievementName) ? 0 : App.getCachedInt(
            RequestBuilder.getPreferenceKey(achievementName), 0
          );
        int progressionDefinitionIndex = ArrayUtils.indexOf(
          achievementNames, achievementName
        );
        int maxProgression = (progressionDefinitionIndex == -1) ? 0 : achievementThresholds[progressionDefinitionIndex];
        progression = (currentProgression * 100) / maxProgression;
      }

      // Cards must already exist in the same order. In the right column the index is shifted by
      // the number of left cards, so card 4 is child 0 when the left column holds 4.
      if(justStateChanged) {
        // Update the existing card
        View cardView = currentCardList.getChildAt(currentCardList == rightCardList ? i-leftCardList.getChildCount() : i);
        setupCard(
          cardView,
          i,
          RequestBuilder.getTitleResId(iconName),
          AppHelper.getResourceId(iconName + "_desc", "string"),
          wasUnlocked,
          progression,
          RequestBuilder.getUnlockedTime(achievementName)
        );
      } else {
        // Cards are inflated without attaching so the list's layout params apply, then added once
        // set up; cardLayouts and imageNames therefore line up with the card index.
        String iconFileName = iconName + ".png";

        // Create a custom view for the card
        View cardView = layoutInflater.inflate(R.layout.card_achievement, currentCardList, false);
        LinearLayout cardContainerView = (LinearLayout)cardView.findViewById(R.id.card_achievement_container);

        cardLayouts.add(cardContainerView);
        imageNames.put(i, iconFileName);

        setupCard(
          cardView,
          i,
          RequestBuilder.getTitleResId(iconName),
          AppHelper.getResourceId(iconName + "_desc", "string"),
          wasUnlocked,
          progression,
          RequestBuilder.getUnlockedTime(achievementName)
        );

        currentCardList.addView(cardView);
      }
    }
    this.setTitleText(String.format(getResources().getString(R.string.achievements_progression), unlockedCount));
  }

  public final void setupCard(
    View cardView, int cardIndex, int titleResId, int descResId,
    boolean wasUnlocked, int progression, long time
  ) {
      // Setup title and description
      ((TextView)cardView.findViewById(R.id.card_title)).setText(titleResId);
      ((TextView)cardView.findViewById(R.id.card_text)).setText(descResId);

      // Remember the unlock state for the image alpha
      unlockedStates.put(cardIndex, wasUnlocked);

      // Unlocked text
      String dateText = lockedText;
      // The stored time is in seconds, hence the factor of 1000; a time of 0 or less keeps the
      // locked text.
      if(time > 0) {
        dateText = DateFormat.getDateInstance(
          DateFormat.MEDIUM, app.locale
        ).format(new Date(time*1000));

        if(wasUnlocked) {
          dateText = String.format(unlockedDateFormat, dateText);
        } else {
          dateText = String.format(updatedDateFormat, dateText);
        }
      }
      ((TextView)cardView.findViewById(R.id.card_achievement_date)).setText(dateText);

      // Progression and arc
      RelativeLayout circleLayout = (RelativeLayout)cardView.findViewById(R.id.card_circle_layout);
      // An arc from an earlier setup is the last child, so it is removed and the percentage hidden
      // before a fresh one is drawn; this keeps repeated updates from stacking arcs.
      if(circleLayout.getChildAt(circleLayout.getChildCount()-1) instanceof OverlayView) {
          circleLayout.removeViewAt(circleLayout.getChildCount()-1);
          cardView.findViewById(R.id.card_circle_text).setVisibility(View.INVISIBLE);
      }

      if(!wasUnlocked && progression >= 0) {
          // Progression
          TextView progressionTextView = (TextView)cardView.findViewById(R.id.card_circle_text);
          progressionTextView.setVisibility(View.VISIBLE);
          progressionTextView.setText(progression+"%");

          // Arc
          int endAngle = (progression*360)/100;

          // The arc angle is the percentage mapped to degrees, so 30% gives 108.
          View arcView = new OverlayView(activity, arcStrokeWidth, arcColor, endAngle);
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
          params.addRule(RelativeLayout.CENTER_IN_PARENT);
          arcView.setLayoutParams(params);
          circleLayout.addView(arcView);
      }

        // Change image alpha
        ImageView currentImage = (ImageView)circleImages.get(cardIndex);
        // The icon exists only while the card has been seen on screen; otherwise the stored state
        // is applied when onScrollChanged attaches it.
        if(currentImage != null) {
            currentImage.setImageAlpha(wasUnlocked ? 255 : 50);
        }
  }

  @Override
  public final String getShareText() {
    // Shares the unlocked and total counts as computed by the last refreshCards.
    return String.format(getResources().getString(R.string.share_achievements), unlockedCount, totalCount);
  }

  @Override
  public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    super.onScrollChanged(scrollY, firstScroll, dragging);

    // Each pass checks every card's visibility, attaching icons to visible cards and releasing
    // those of hidden ones.
    Rect outRect = new Rect();
    scrollView.getHitRect(outRect);
    for(int i = 0; i < cardLayouts.size(); i++) {
        Integer iInt = Integer.valueOf(i);
        ImageView currentImage = (ImageView)circleImages.get(iInt);
      if (((LinearLayout)cardLayouts.get(i)).getLocalVisibleRect(outRect)) {
        RelativeLayout circleLayout = (RelativeLayout)((LinearLayout)cardLayouts.get(i)).getChildAt(0);
        if(currentImage == null) {
          if(!recycledImages.isEmpty()) {
            currentImage = (ImageView)recycledImages.remove(recycledImages.size()-1);
          } else {
            currentImage = (ImageView)layoutInflater.inflate(R.layout.achievement_image, circleLayout, false);
          }

          circleImages.put(i, currentImage);
          // The icon goes in at index 0, so it sits beneath the arc overlay and can later be
          // removed at that position.
          circleLayout.addView(currentImage, 0);
          ImageLoader.loadImage((String) imageNames.get(i), currentImage);

          Boolean wasUnlocked = (Boolean) unlockedStates.get(i);
          // An unknown state is treated as locked and dimmed.
          currentImage.setImageAlpha((wasUnlocked != null && wasUnlocked) ? 255 : 50);
        }
      } else {
        if(currentImage != null) {
          ((RelativeLayout)((LinearLayout)cardLayouts.get(i)).getChildAt(0)).removeViewAt(0);
          // The drawable is cleared before pooling so the pooled view does not keep the old icon.
          currentImage.setImageResource(0);
          circleImages.remove(i);
          recycledImages.add(currentImage);
        }
      }
    }
  }

  @Override
  public final String getSubtitle() {
    return getProgressText();
  }

  public final String getProgressText() {
    return String.format(getResources().getString(R.string.achievements_progression), unlockedCount);
  }
}
