/*
 * Builds the drill cards for one level and chapter, taken from the fragment arguments, and opens a
 * drill when its card is tapped. setupCards either fills a single column or splits the cards
 * across a left and a right column. Each card gets a title, description, image and click listener,
 * and updateCardStars sets its stars, best score and lock look. refreshCardStars reapplies that
 * state to the cards already built, numbering them in the order they were added. startDrill opens
 * free drills, or any drill for premium users. Otherwise it stores the drill in selectedDrill and
 * offers an unlock, and onPremiumResume retries that drill afterwards.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.DrillCatalog;
import com.zalberio.completerhythmtrainer.R;
import features.FeatureFlags;
import theme.ThemeUtils;

public class DrillsFragment extends FlexibleSpaceFragment {
  public static final int DEFAULT_DRILL_INDEX = 0;

  /**
   * Level and chapter default to 1. selectedDrill holds the 1-based position of the drill waiting
   * for an unlock, so that onPremiumResume can retry it.
   */
  public int level, chapter, selectedDrill;
  public String packageName;
  /**
   * currentColumn is the column that receives new cards. leftColumn and rightColumn stay null in
   * the single-column layout, and refreshCardStars relies on that to tell the two layouts apart.
   */
  public LinearLayout leftColumn, rightColumn, currentColumn;
  /**
   * Colour applied to earned stars, taken from the level colour in onCreateView.
   */
  public int starTint;

  @Override
  public String getLevelTitle() {
    return String.format(getResources().getString(R.string.level_number), level);
  }

  @Override
  public String getChapterTitle() {
    return String.format(getResources().getString(R.string.chapter_number), chapter);
  }

  @Override
  public void goUpToChapters() {
    // Opens the chapters screen with only the level in its bundle, so it lists the chapters of the
    // current level.
    super.goUpToChapters();
    Bundle bundle = new Bundle();
    bundle.putInt("level", level);
    activity.openFragment(ChaptersFragment.class, bundle, null);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      // A missing key falls back to 1, the same as when there are no arguments at all.
      level = args.getInt("level", 1);
      chapter = args.getInt("chapter", 1);
    } else {
      level = 1;
      chapter = 1;
    }

    // Needed for the getIdentifier lookups of the description array, the drill-type strings and
    // the star view ids.
    packageName = activity.getApplicationContext().getPackageName();

    rootView = inflateFlexibleSpaceLayout(R.layout.fragment_base_flexiblespace, R.layout.fragment_flexible_cards,
        container, AppUtils.getLevelStyle(activity, level));

    // Resolved before the cards are built, because updateCardStars tints filled stars with it.
    starTint = AppUtils.getLevelColor(activity, level);

    // For example, level 2 passes the key "level2".
    setupFlexibleSpace("level"+level);

    finishViewSetup(0);

    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    N = true;
  }

  @Override 
  public void setupCards() {
    View listOfCards = rootView.findViewById(R.id.list_of_cards);

    // Check for a single LinearLayout, if it's there, it means we have a single column with cards,
    // if not, search for two distinct LinearLayouts, left and right column
    if (listOfCards != null) {
      currentColumn = (LinearLayout) listOfCards;
    } else {
      leftColumn = (LinearLayout) rootView.findViewById(R.id.list_of_cards_left);
      rightColumn = (LinearLayout) rootView.findViewById(R.id.list_of_cards_right);
      currentColumn = leftColumn;
    }

    int drillCount = DrillCatalog.getDrillCount(level, chapter);

    final String[] cardDescriptions;
    // For level 2, chapter 3 this looks up an array named l2_c3_drills. getIdentifier returns 0
    // when no such array exists, which leaves descriptions null, so every card gets empty text.
    int descriptionsID = getResources().getIdentifier("l" +
      level + "_c" + chapter + "_drills", "array", packageName);
    if (descriptionsID != 0) {
      cardDescriptions = getResources().getStringArray(descriptionsID);
    } else {
      cardDescriptions = null;
    }

    final String[] cardTitles = new String[drillCount];
    // Titles use 1-based positions to find a drill_type_<type> string. Each drill type must
    // therefore have a matching string, because getString fails on an identifier of 0.
    for (int drillOfTheChapter = 1; drillOfTheChapter <= drillCount; drillOfTheChapter++) {
      cardTitles[drillOfTheChapter - 1] = getResources().getString(getResources().getIdentifier("drill_type_"+
        DrillCatalog.getDrillType(level, chapter, drillOfTheChapter), "string", packageName));
    }

    for (int drillOfTheChapter = 0; drillOfTheChapter < drillCount; drillOfTheChapter++) {
      // When we have two columns, put the latter half of the cards in the right column
      if (rightColumn != null && drillOfTheChapter == (drillCount + 1) / 2) {
        currentColumn = rightColumn;
      }

      // Drills are numbered from 1 within a chapter. This final copy is what the click listener
      // captures.
      final int currentDrill = 1 + drillOfTheChapter;

      final String cardTitle = cardTitles[drillOfTheChapter];

      final String cardDescription;
      // If the description array is shorter than drillCount, the remaining cards get empty text.
      if (cardDescriptions != null && cardDescriptions.length > drillOfTheChapter) {
        cardDescription = cardDescriptions[drillOfTheChapter];
      } else {
        cardDescription = "";
      }

      final int cardImageResource =
          FeatureFlags.getDrillImage(DrillCatalog.getDrillType(level, chapter, currentDrill));

      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startDrill(currentDrill);
        }
      };

      // Inflating with attachToRoot false lets the column supply layout params; the card is added
      // explicitly at the end of the loop.
      View card = layoutInflater.inflate(R.layout.card_drill_score_stars, currentColumn, 
          false);

      TextView cardNumberTextView = (TextView)card.findViewById(R.id.card_drill_number);
      cardNumberTextView.setText(String.format(
          getResources().getString(R.string.drill_number), currentDrill)+"\u00a0");

      TextView cardTitleTextView = (TextView)card.findViewById(R.id.card_title);
      cardTitleTextView.setText(cardTitle);

      TextView cardDescriptionTextView = (TextView)card.findViewById(R.id.card_text);
      cardDescriptionTextView.setText(AppUtils.getTextFormatter().format(cardDescription, false));

      ImageView cardImageView = (ImageView)card.findViewById(R.id.card_image);
      cardImageView.setImageResource(cardImageResource);
      final int cardDrillImageTint = ThemeUtils.resolveColor(activity, R.attr.App_CardDrillImageTint);
      // A resolved colour of 0 is treated as no tint, so the drawable keeps its own colours.
      if (cardDrillImageTint != 0) {
        cardImageView.setColorFilter(cardDrillImageTint, PorterDuff.Mode.SRC_IN);
      }

      // From Lollipop on, the whole card takes clicks. On older versions the listener is placed on
      // the card_selector frame, whose foreground updateCardStars sets.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        card.setOnClickListener(listener);
      } else {
        card.findViewById(R.id.card_selector).setOnClickListener(listener);
      }

      updateCardStars(card, currentDrill);

      currentColumn.addView(card);
    }
  }

  /**
   * drillOfTheChapter is 1-based. It is mapped to a global drill number, which is used to look up
   * both the stars and the best score.
   */
  public final void updateCardStars(View card, int drillOfTheChapter) {
    int drillNumber = DrillCatalog.getDrillNumber(level, chapter, drillOfTheChapter);

    int stars = DrillCatalog.getStars(drillNumber);
    // Expects the five views card_star1 to card_star5. With 3 stars, stars 1–3 are filled in the
    // level colour and stars 4–5 get the empty drawable.
    for (int i = 1; i <= 5; i++) {
      ImageView currentStar = (ImageView)card.findViewById(
          getResources().getIdentifier("card_star"+i, "id", packageName));
      if (stars >= i) {
        currentStar.setImageResource(R.drawable.ic_star_1);
        currentStar.setColorFilter(starTint, PorterDuff.Mode.SRC_IN);
      } else {
        currentStar.setImageResource(R.drawable.ic_star_0);
        final int cardDrillStarTint = ThemeUtils.resolveColor(activity, R.attr.App_CardDrillStarTint);
        if (cardDrillStarTint != 0) {
          currentStar.setColorFilter(cardDrillStarTint, PorterDuff.Mode.SRC_IN);
        } else {
          // Clears any filter left over from an earlier call on the same card, since
          // refreshCardStars reuses existing views.
          currentStar.setColorFilter(null);
        }
      }
    }

    TextView currentScore = (TextView)card.findViewById(R.id.card_score);
    int bestScore = DrillCatalog.getBestScore(drillNumber);
    // A best score of 0 or less shows the placeholder instead of a number.
    if (bestScore > 0) {
      currentScore.setText(""+bestScore);
    } else {
      currentScore.setText(R.string.no_score_placeholder);
    }

    // Without premium, every drill in level 1 chapters 1–2 and the first drill of chapter 3 look
    // unlocked. This only sets the look; startDrill decides access through isFreeDrill.
    boolean isUnlocked = app.isPremium || (level == 1 && chapter <= 2) ||
        (level == 1 && chapter == 3 && drillOfTheChapter == 1);
    FrameLayout cardSelector = (FrameLayout)card.findViewById(R.id.card_selector);
    if (isUnlocked) {
      // Before Lollipop, unlocked cards keep a hatching selector as their foreground; from
      // Lollipop on, the foreground is removed.
      cardSelector.setForeground(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP?
          getResources().getDrawable(
            ThemeUtils.resolveResourceId(activity, R.attr.App_HatchingSelector)):
          null);
      card.findViewById(R.id.card_lock).setVisibility(View.GONE);
    } else {
      cardSelector.setForeground(getResources().getDrawable(
          ThemeUtils.resolveResourceId(activity, R.attr.App_HatchingLockedSelector)));
      ImageView cardLock = (ImageView)card.findViewById(R.id.card_lock);
      cardLock.setVisibility(View.VISIBLE);
      final int cardLockTint = ThemeUtils.resolveColor(activity, R.attr.App_CardLockTint);
      if (cardLockTint != 0) {
        cardLock.setColorFilter(cardLockTint, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  @Override 
  public void onPremiumResume() {
    // Retries the saved drill once premium is active, or when purchasing is unavailable, so
    // startDrill decides access again.
    if (app.isPremium || !app.purchaseManager.isAvailable()) {
      startDrill(selectedDrill);
    }
  }

  @Override
  public void refreshCardStars() {
    if (isViewAttached) {
      // leftColumn is null only in the single-column layout, where currentColumn holds every card.
      if (leftColumn == null) {
        for (int drillOfTheChapter = 0; drillOfTheChapter < currentColumn.getChildCount();
            drillOfTheChapter++) {
          updateCardStars(currentColumn.getChildAt(drillOfTheChapter), drillOfTheChapter + 1);
        }
      } else {
        // Numbering continues from the left column into the right, matching the order in which
        // setupCards added the cards.
        int drillOfTheChapter = 0;
        for (int i = 0; i < leftColumn.getChildCount(); i++) {
          updateCardStars(leftColumn.getChildAt(i), ++drillOfTheChapter);
        }
        for (int i = 0; i < rightColumn.getChildCount(); i++) {
          updateCardStars(rightColumn.getChildAt(i), ++drillOfTheChapter);
        }
      }
    }
  }

  public final void startDrill(int clickedDrillOfTheChapter) {
    // The global drill number, not the position in the chapter, is what the drill screen receives
    // under "drillNumber".
    int drillNumber = DrillCatalog.getDrillNumber(level, chapter, clickedDrillOfTheChapter);

    Bundle bundle = new Bundle();
    bundle.putInt("drillNumber", drillNumber);

    if (DrillCatalog.isFreeDrill(drillNumber) || app.isPremium) {
      AppUtils.openDrill(DrillCatalog.getDrillFragmentClass(drillNumber), bundle, activity);
    } else {
      // If purchases are ready, the offer shows at once. If they are available but not ready, the
      // manager is flagged as requested and started first. Otherwise only the locked dialog
      // appears, and selectedDrill stays unchanged.
      if (app.purchaseManager.ready) {
        selectedDrill = clickedDrillOfTheChapter;
        showUnlockOffer();
      } else if (app.purchaseManager.isAvailable()) {
        app.purchaseManager.requested = true;
        app.purchaseManager.start();
        selectedDrill = clickedDrillOfTheChapter;
        showUnlockOffer();
      } else {
        AppUtils.showDialog(activity, R.string.dialog_locked_drill_title, R.string.dialog_locked_drill);
      }
    }
  }
}
