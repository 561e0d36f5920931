/*
 * Builds the arcade drill list as cards, one per entry in ArcadeDrill.drills, either in a single
 * column or split across a left and a right column depending on which container the inflated
 * layout provides. Each card shows the drill's number, title, description, icon, best score and
 * lock state; tapping the card goes through startDrill and tapping the score opens that drill's
 * leaderboard. refresh later rebinds only the score and lock state by walking the containers in
 * the order cards were added, so child position must keep matching the 1-based drill number.
 * Locked drills may be unlocked through the arcade session: startDrill saves pendingDrillNumber,
 * requests the unlock, and onUnlockFinished retries the drill.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.content.Context;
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

import androidx.appcompat.widget.x_2;

import com.zalberio.completerhythmtrainer.ArcadeDrill;
import com.zalberio.completerhythmtrainer.ArcadeSession;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.R;

import icons.DrillIcons;
import overlay.OverlayHelper;
import overlay.OverlayHelperView;
import theme.ThemeUtils;

public class ArcadeFragment extends FlexibleSpaceFragment {

  public String packageName;
  /**
   * Set by startDrill just before requestUnlock and read back by onUnlockFinished to retry the
   * same drill.
   */
  public int pendingDrillNumber;
  public LinearLayout cardContainer;
  /**
   * Non-null only in the two-column layout; refresh tests this field to pick its walking order.
   */
  public LinearLayout leftCardContainer;
  public LinearLayout rightCardContainer;

  @Override
  public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.g0(inflater, container, savedInstanceState);

    packageName = activity.getApplicationContext().getPackageName();

    rootView = createFlexibleSpaceView(R.layout.fragment_base_flexiblespace,
        R.layout.fragment_flexible_cards, container,
        ThemeUtils.resolveColor(activity, R.attr.App_ActionBarArcadeColor));

    setupFlexibleSpace("arcade");
    addScoreItem();

    loadContent(0);

    return rootView;
  }

  @Override
  public void populateContent() {
    // The layout variant decides the mode: a single list_of_cards container means one column,
    // otherwise both column containers are looked up.
    View drillsContainerView = rootView.findViewById(R.id.list_of_cards);
    if (drillsContainerView != null) {
      cardContainer = (LinearLayout) drillsContainerView;
    } else {
      leftCardContainer = (LinearLayout) rootView.findViewById(R.id.list_of_cards_left);
      rightCardContainer = (LinearLayout) rootView.findViewById(R.id.list_of_cards_right);
      // Cards start in the left column; the loop below switches cardContainer to the right column
      // halfway through.
      cardContainer = leftCardContainer;
    }

    int numberOfDrills = ArcadeDrill.drills.length;
    String[] titles = new String[numberOfDrills];
    String[] descriptions = S().getStringArray(R.array.arcade_drills);
    // Drill numbers are 1-based while titles is 0-based, so drill i lands at titles[i - 1]; each
    // title is read from the string resource named "drill_type_" plus the drill's type.
    for (int i = 1; i <= numberOfDrills; i++) {
      titles[i - 1] = S().getString(S().getIdentifier("drill_type_"
          + ArcadeDrill.getDrillType(i), "string", packageName));
    }

    for (int i = 0; i < numberOfDrills; i++) {
      // The split point comes from the description count, not from numberOfDrills: with 9
      // descriptions, 9 / 2 = 4, so cards 0 to 3 go left and cards 4 onward go right.
      if (rightCardContainer != null && i == (descriptions.length / 2)) {
        cardContainer = rightCardContainer;
      }
      // Final copy so both click listeners capture this card's own 1-based number.
      final int drillNumber = i + 1;
      String number = String.format(
          S().getString(R.string.arcade_drill_number), drillNumber) + "\u00a0";
      String title = titles[i];
      // A drill with no matching description entry gets an empty text instead of an index error.
      String description = (descriptions != null && descriptions.length > i) ?
          descriptions[i] : "";
      int imageResource = DrillIcons.getImageResource(ArcadeDrill.getDrillType(drillNumber));
      View.OnClickListener cardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!X()) {
            return;
          }
          startDrill(drillNumber);
        }
      };
      View.OnClickListener scoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!X()) {
            return;
          }
          activity.showLeaderboard(
              S().getIdentifier(x_2.a("leaderboard_arcade_", drillNumber), "string",
                  activity.getApplicationContext().getPackageName())
          );
        }
      };

      View card = layoutInflater.inflate(R.layout.card_drill_score_leaderboard,
          cardContainer, false);

      // reloadOnlyScore is false here, so bindCard sets texts, image and both listeners as well as
      // score and lock.
      bindCard(card, number, title, description, ArcadeDrill.getScore(i + 1),
          imageResource, cardListener, scoreListener,
          isDrillAccessible(i + 1), false, F()
      );

      cardContainer.addView(card);
    }

    // The score overlay helper is shown at most once, and only after some arcade score has been
    // earned.
    if (!X() || ArcadeDrill.getTotalScore() <= 0 ||
        OverlayHelper.wasShown("overlay_helper_arcade_score")){
      return;
    }
    prepareOverlay();
    // Deferred with post so the overlay is created after the card views are laid out; the null
    // check keeps a second helper from replacing one that is already showing.
    rootView.post(new Runnable() {
      @Override
      public void run() {
        String[] overlayHelpers = new String[]{"overlay_helper_arcade_score"};
        if (activity.overlayHelperView == null) {
          activity.overlayHelperView = new OverlayHelperView(activity, -1, overlayHelpers);
        }
      }
    });

  }

  @Override
  public void refresh() {
    if (!X()) {
      return;
    }
    addScoreItem();

    // Check scores
    if (contentLoaded) {
      // Cards are renumbered in insertion order: in the two-column case the left column's cards
      // come first and the count carries on into the right column, matching how populateContent
      // placed them.
      if (leftCardContainer == null) {
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
          View card = cardContainer.getChildAt(i);
          bindCardView(card, i + 1);
        }
      } else {
        int cardNumber = 0;
        for (int i = 0; i < leftCardContainer.getChildCount(); i++) {
          View card = leftCardContainer.getChildAt(i);
          bindCardView(card, ++cardNumber);
        }
        for (int i = 0; i < rightCardContainer.getChildCount(); i++) {
          View card = rightCardContainer.getChildAt(i);
          bindCardView(card, ++cardNumber);
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    activity.openFragment(MainFragment.class, null, null);
  }

  public final boolean isDrillAccessible(int drillNumber) {
    // Same rule startDrill uses for opening a drill directly.
    return ArcadeDrill.isFree(drillNumber) || app.premium;
  }

  /**
   * Registers this fragment as the click listener of the score text, which onClick handles.
   */
  public final void addScoreItem() {
    setRightText(String.format(S().getString(R.string.score), ArcadeDrill.getTotalScore()),
        R.drawable.ic_score, this);
  }

  /**
   * Passes nulls and 0 for texts, icon and listeners because reloadOnlyScore = true makes bindCard
   * skip those fields.
   */
  public final void bindCardView(View card, int drillNumber) {
    bindCard(card, null, null, null,
        ArcadeDrill.getScore(drillNumber), 0,
        null, null, isDrillAccessible(drillNumber), true, F()
    );
  }

  public static void bindCard(View card, String number, String title,
                              String description, int score,
                              int imageResource,
                              View.OnClickListener cardListener, View.OnClickListener scoreListener,
                              boolean drillAccessible,
                              boolean reloadOnlyScore, Context context) {

    if (!reloadOnlyScore) {
      ((TextView) card.findViewById(R.id.card_drill_number)).setText(number);
      ((TextView) card.findViewById(R.id.card_title)).setText(title);
      ((TextView) card.findViewById(R.id.card_text)).setText(
          AppUtils.getTextFormatter().format(description, false));
      ((ImageView) card.findViewById(R.id.card_image)).setImageResource(imageResource);

      // A zero tint leaves the image's own colours untouched.
      int tintColor = ThemeUtils.resolveColor(context, R.attr.App_CardDrillImageTint);
      if (tintColor != 0) {
        ((ImageView) card.findViewById(R.id.card_image)).setColorFilter(
            tintColor, PorterDuff.Mode.SRC_IN
        );
      }
      // From API 21 the listener goes on the card itself; on older versions it goes on the
      // card_selector frame.
      if (Build.VERSION.SDK_INT >= 21) {
        card.setOnClickListener(cardListener);
      } else {
        ((FrameLayout) card.findViewById(R.id.card_selector))
            .setOnClickListener(cardListener);
      }
      ((LinearLayout) card.findViewById(R.id.card_score_layout))
          .setOnClickListener(scoreListener);
    }

    // Only positive scores are shown as numbers; zero and negative scores show the placeholder
    // string.
    String text = score > 0 ? x_2.a("", score) :
        context.getResources().getString(R.string.no_score_placeholder);

    ((TextView) card.findViewById(R.id.card_score)).setText(text);

    FrameLayout ripple = (FrameLayout) card.findViewById(R.id.card_selector);

    if (drillAccessible) {
      // From API 21 an accessible card gets no foreground; older versions get the hatching
      // selector drawable.
      ripple.setForeground(
          Build.VERSION.SDK_INT >= 21 ? null : context.getResources().getDrawable(
              ThemeUtils.resolveResourceId(context, R.attr.App_HatchingSelector)
          )
      );
      card.findViewById(R.id.card_lock).setVisibility(View.GONE);
    } else {
      // Locked cards always get the locked hatching foreground and a visible lock icon, on every
      // API level.
      ripple.setForeground(
          context.getResources().getDrawable(
              ThemeUtils.resolveResourceId(context, R.attr.App_HatchingLockedSelector)
          )
      );
      ImageView lock = (ImageView) card.findViewById(R.id.card_lock);
      lock.setVisibility(View.VISIBLE);

      int tintColor = ThemeUtils.resolveColor(context, R.attr.App_CardLockTint);
      if (tintColor != 0) {
        lock.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  @Override
  public void onClick(View v) {
    if (!X()) {
      return;
    }

    switch (v.getId()) {
      // Only the score text in the flexible space header is handled; other view ids fall through.
      case R.id.flexible_space_right_text:
        activity.showLeaderboard(R.string.leaderboard_arcade);
        break;
    }
  }

  public final void startDrill(int drillNumber) {
    Bundle bundle = new Bundle();
    bundle.putInt("drillNumber", drillNumber);

    // Free or premium drills open at once, with the drill number passed in the bundle.
    if (ArcadeDrill.isFree(drillNumber) || app.premium) {
      AppUtils.openDrill(
          ArcadeDrill.getDrillType(drillNumber),
          bundle, activity
      );
    } else if (app.arcadeSession.ready) {
      // A ready session only needs the unlock request; the drill is remembered for
      // onUnlockFinished.
      pendingDrillNumber = drillNumber;

      requestUnlock();
    } else if (app.arcadeSession.isAvailable()) {
      ArcadeSession arcadeSession = (ArcadeSession) app.arcadeSession;

      // An available but not ready session is marked as requested and started before asking for
      // the unlock.
      arcadeSession.requested = true;
      arcadeSession.start();

      pendingDrillNumber = drillNumber;

      requestUnlock();
    } else {
      // No free access, no premium and no session available: a dialog explains the drill is
      // locked.
      AppUtils.showDialog(activity, R.string.dialog_locked_arcade_drill_title,
          R.string.dialog_locked_arcade_drill);
    }
  }

  @Override
  public String getShareText() {
    return String.format(
        S().getString(R.string.share_arcade_score), ArcadeDrill.getTotalScore()
    );
  }

  @Override
  public void onUnlockFinished() {
    // Retries only when premium was gained or the session is no longer available; startDrill then
    // re-runs its checks, so the drill opens only if it has become accessible.
    if (app.premium || !app.arcadeSession.isAvailable()) {
      startDrill(pendingDrillNumber);
    }
  }
}
