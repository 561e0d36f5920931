/*
 * Builds the home screen as a stack of cards, either in one list or in left and right columns, and
 * opens the matching screen through the activity when a card is tapped. populateCards fills the
 * containers using cardsContainer as a moving cursor; createCard reads that cursor, and both
 * info-card methods reset it to the left column before inserting. The rate-the-app and other-apps
 * info cards are inserted at index 1 of the left list only when their conditions and preference
 * flags allow. The rate card takes precedence, and both are rechecked on every resume. The
 * continue card stays in the list, hidden or shown according to the last played drill, and its
 * click opens that drill's chapter, or the next chapter after a finished one.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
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

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.Constants;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.DrillCatalog;
import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.MainActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.ReviewFlowListener;
import prefs.OverlayHelper;
import review.InAppReviewClient;
import review.InAppReviewService;
import theme.ThemeUtils;

public class MainFragment extends BaseFragment {

    /**
     * Container that the next card goes into; in the two-column layout populateCards switches it
     * between cardsLeft and cardsRight, and the info-card methods point it back at cardsLeft.
     */
    public LinearLayout cardsContainer;
    /**
     * Assigned only when the layout has no single list_of_cards; the null checks on these two
     * decide whether any column switch happens.
     */
    public LinearLayout cardsLeft;
    public LinearLayout cardsRight;
    public View continueCard;
    /**
     * Id returned by DrillCatalog.getLastPlayedDrill; 0 means nothing to continue, which hides the
     * card and makes continueLastDrill open nothing.
     */
    public int continueLevel;
    /**
     * Info cards currently inserted, or null; the update methods inflate a card only while its
     * field is null and remove it only while it is non-null.
     */
    public View rateAppCard;
    public View otherAppsCard;

    /**
     * Adds cards in a fixed order: continue and classic mode on the left, arcade on the right,
     * polyrhythms and free practice on the left, then custom training, achievements and
     * leaderboards on the right, and our other apps on the left. In a single list every switch is
     * skipped, so all cards land in one list in that order.
     */
    @Override
    public void populateCards() {
        // Cards from a previous view are not part of the new containers
        rateAppCard = null;
        otherAppsCard = null;
        // Set cards container
        // Either a single list or two lists (left and right), depending on the layout
        View v;
        if (null != (v = rootView.findViewById(R.id.list_of_cards)))
            cardsContainer = (LinearLayout) v;
        else {
            cardsLeft = (LinearLayout) rootView.findViewById(
                    R.id.list_of_cards_left);
            cardsRight = (LinearLayout) rootView.findViewById(
                    R.id.list_of_cards_right);
            cardsContainer = cardsLeft; // Start with left side
        }

        // Create continue card
        continueCard = inflater.inflate(
                R.layout.card_continue,
                cardsContainer,
                false
        );
        // Set selector onClick listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the whole card takes the click; below that the click is attached
            // to the card_selector frame inside it, and both run continueLastDrill.
            continueCard.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            continueLastDrill();
                        }
                    }
            );
        } else {
            ((FrameLayout) continueCard.findViewById(R.id.card_selector)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            continueLastDrill();
                        }
                    }
            );
        }
        // Theme the background
        int backgroundTint = ThemeUtils.getColorFromAttr(activity,
                R.attr.App_CardBackgroundIconTint);
        // A tint of 0 skips the filter and leaves the image's own colours; SRC_IN keeps the
        // image's shape and alpha but paints it in the tint colour.
        if (backgroundTint != 0) {
            ((ImageView) continueCard.findViewById(
                    R.id.continue_card_background
            )).setColorFilter(
                    backgroundTint,
                    PorterDuff.Mode.SRC_IN
            );
        }
        // Hide the card if there's nothing to continue, otherwise
        // adjust the card background size once the card is laid out.
        if ((continueLevel = DrillCatalog.getLastPlayedDrill()) == 0) {
            // The card is still added below, only hidden, so updateContinueCard can later reveal
            // it in the same place.
            continueCard.setVisibility(View.GONE);
        } else {
            // Match the background height to the card content
            final View v2 = continueCard.findViewById(R.id.card_content);
            // Nothing is measured yet, so the background can't be sized here; the listener copies
            // card_content's height once layout gives it one.
            v2.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ContinueLayoutListener(this, v2)
            );
        }
        // The continue card is the first child of the left or only list, which is why the info
        // cards are inserted at index 1, right after it.
        cardsContainer.addView(continueCard);

        // Uses the String overload of createCard: the classic_mode_text format string is filled
        // with the number of completed levels followed by DrillCatalog.levels.length.
        cardsContainer.addView(createCard(
                R.string.classic_mode_title,
                String.format(
                        getResources().getString(
                                R.string.classic_mode_text
                        ),
                        DrillCatalog.getNumberOfCompletedLevels(),
                        DrillCatalog.levels.length
                ),
                R.drawable.level1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showFragment(
                                LevelsFragment.class,
                                null,
                                null
                        );
                    }
                }
        ));
        // Moves to the right column only in the two-column layout; with a single list the cursor
        // stays put.
        if (cardsRight != null) cardsContainer = cardsRight;
        cardsContainer.addView(createCard(
                R.string.arcade_mode_title,
                R.string.arcade_mode_text,
                R.drawable.arcade_mode,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On API 25 and later the arcade shortcut is reported as used; an
                        // IllegalStateException from the shortcut manager is swallowed so the
                        // screen still opens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
                            try {
                                shortcutManager.reportShortcutUsed("arcade");
                            } catch (IllegalStateException e) {
                            }
                        }
                        activity.showFragment(
                                ArcadeFragment.class,
                                null,
                                null
                        );
                    }
                }
        ));
        if (cardsLeft != null) cardsContainer = cardsLeft;
        cardsContainer.addView(createCard(
                R.string.polyrhythms_title,
                R.string.polyrhythms_text,
                R.drawable.polyrhythms,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showFragment(
                                PolyrhythmsFragment.class,
                                null,
                                null
                        );
                    }
                }
        ));
        cardsContainer.addView(createCard(
                R.string.free_practice_title,
                R.string.free_practice_text,
                R.drawable.free_practice,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showFragment(
                                FreePracticeFragment.class,
                                null,
                                null
                        );
                    }
                }
        ));
        if (cardsRight != null) cardsContainer = cardsRight;
        cardsContainer.addView(createCard(
                R.string.custom_training_title,
                R.string.custom_training_text,
                R.drawable.custom_drills,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
                            try {
                                shortcutManager.reportShortcutUsed("custom_training");
                            } catch (IllegalStateException e) {
                            }
                        }
                        activity.openCustomTraining(
                                true
                        );
                    }
                }
        ));
        cardsContainer.addView(createCard(
                R.string.achievements_title,
                R.string.achievements_text,
                R.drawable.achievements,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showAchievements();
                    }
                }
        ));
        cardsContainer.addView(createCard(
                R.string.leaderboards_title,
                R.string.leaderboards_text,
                R.drawable.leaderboards,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showLeaderboards();
                    }
                }
        ));
        if (cardsLeft != null) cardsContainer = cardsLeft;
        cardsContainer.addView(createCard(
                R.string.our_other_apps_title,
                R.string.our_other_apps_text,
                R.drawable.our_other_apps,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the same flag as the info card's action, so the following
                        // updateOtherAppsCard call computes false and removes the info card if it
                        // is showing.
                        OverlayHelper.setFlag("info_card_our_other_apps", true, 1);
                        AppUtils.openOtherApps(
                                activity
                        );
                        updateOtherAppsCard();
                    }
                }
        ));

        // The Rate the app card has priority over the Our other apps card
        if (!updateRateAppCard()) updateOtherAppsCard();

        ImageLoader.load(activity,
                "completerhythmtrainer"
        );
        ImageLoader.load(activity,
                "arcade"
        );
    }



    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // createBaseView builds rootView from fragment_base with fragment_cards inside it, and
        // populateCards reads rootView, so it has to run after that assignment.
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = createBaseView(
                R.layout.fragment_base,
                R.layout.fragment_cards,
                container
        );

        populateCards();

        return rootView;
    }



    @Override
    public void updateContinueCard(
    ) {
        // continueCard belongs to this fragment's view, so nothing is touched while the fragment
        // isn't attached.
        if (isAdded()) {
            // continueLevel is refreshed even when the card is already visible, so a later click
            // continues the newest drill; the new LayoutTransition animates any show or hide in
            // the parent list.
            if ((continueLevel = DrillCatalog.getLastPlayedDrill()) > 0) {
                ((LinearLayout) continueCard.getParent()).setLayoutTransition(
                        new LayoutTransition()
                );
                // Only a hidden card needs a fresh ContinueLayoutListener: its background was
                // never sized, or was sized before it was hidden, so it is resized once the
                // revealed content is laid out.
                if (continueCard.getVisibility() != View.VISIBLE) {
                    final View v = continueCard.findViewById(R.id.card_content);
                    v.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ContinueLayoutListener(this, v)
                    );
                    continueCard.setVisibility(View.VISIBLE);
                }
            } else {
                if (continueCard.getVisibility() != View.GONE) {
                    continueCard.setVisibility(View.GONE);
                }
            }
        }
    }



    @Override
    public void onResume() {
        // Both info cards are rechecked each time the screen comes back, since progress, flags,
        // installed apps and elapsed days can change while it is away.
        super.onResume();

        // The Rate the app card has priority over the Our other apps card
        if (!updateRateAppCard()) updateOtherAppsCard();
    }



    /**
     * Inflates card_main with cardsContainer as the parent but without attaching, so the layout
     * params come from the current container and the caller must add the returned view itself.
     */
    public final View createCard(
            final int cardTitle,
            final int cardText,
            final int cardImage,
            final View.OnClickListener clickListener
    ) {
        View card = inflater.inflate(
                R.layout.card_main, cardsContainer, false);
        ((TextView) card.findViewById(R.id.card_title)).setText(cardTitle);
        ((TextView) card.findViewById(R.id.card_text)).setText(cardText);
        ((ImageView) card.findViewById(R.id.card_image)).setImageResource(cardImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            card.setOnClickListener(clickListener);
        } else {
            ((FrameLayout) card.findViewById(R.id.card_selector)).setOnClickListener(
                    clickListener);
        }

        return card;
    }



    /**
     * Same as the int overload but takes text that is already formatted, as the classic mode card
     * needs.
     */
    private View createCard(
            final int cardTitle,
            final String cardText,
            final int cardImage,
            final View.OnClickListener clickListener
    ) {
        View card = inflater.inflate(
                R.layout.card_main, cardsContainer, false);
        ((TextView) card.findViewById(R.id.card_title)).setText(cardTitle);
        ((TextView) card.findViewById(R.id.card_text)).setText(cardText);
        ((ImageView) card.findViewById(R.id.card_image)).setImageResource(cardImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            card.setOnClickListener(clickListener);
        } else {
            ((FrameLayout) card.findViewById(R.id.card_selector)).setOnClickListener(
                    clickListener);
        }

        return card;
    }



    public void continueLastDrill(
    ) {
        // On API 25 and later the continue shortcut is reported even when there is nothing to
        // continue; an IllegalStateException from the shortcut manager is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            try {
                shortcutManager.reportShortcutUsed("continue");
            } catch (IllegalStateException e) {
            }
        }
        // With no drill played, continueLevel is 0 and nothing opens.
        if (continueLevel != 0) {
            DrillCatalog drill =
                    new DrillCatalog(continueLevel);
            // After the last drill of a completed chapter, move on to the
            // next drill if its chapter isn't completed yet.
            if (drill.drill == DrillCatalog.getNumberOfDrills(drill.level,
                    drill.chapter) && DrillCatalog.getChapterProgress(drill.level, drill.chapter) == 100) {
                // A null next drill, or a next chapter already at 100, leaves the current drill,
                // so its finished chapter reopens.
                DrillCatalog nextDrill = drill.getNextDrill();
                if (nextDrill != null && DrillCatalog.getChapterProgress(nextDrill.level, nextDrill.chapter) < 100) {
                    drill = nextDrill;
                }
            }

            // Only level and chapter go into the arguments; the drill number itself isn't passed
            // to DrillsFragment.
            Bundle args = new Bundle();
            args.putInt("level", drill.level);
            args.putInt("chapter", drill.chapter);
            activity.showFragment(
                    DrillsFragment.class,
                    args,
                    null
            );
        }
    }



    /**
     * Decides whether the card should show, inserts or removes otherAppsCard to match, and returns
     * that decision; populateCards and onResume call it only when the rate card is not showing.
     */
    public boolean updateOtherAppsCard(
    ) {
        // Do we need to show the card?
        boolean showCard;
        // Every condition must hold: flag unset, other apps enabled, chapters 1, 2 and 3 of level
        // 1 at 100, and seven days of use; for example, chapter 3 at 99 keeps the card hidden.
        if (!OverlayHelper.getFlag("info_card_our_other_apps") &&
                App.instance.otherAppsEnabled &&
                DrillCatalog.getChapterCompletion(1, 1) == 100 &&
                DrillCatalog.getChapterCompletion(1, 2) == 100 &&
                DrillCatalog.getChapterCompletion(1, 3) == 100 &&
                AppUtils.hasBeenUsedForDays(7
                )) {
            PackageManager packageManager = App.instance.getPackageManager();
            boolean earTrainerInstalled = false;
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, so
            // reaching the next line means it is installed.
            try {
                packageManager.getPackageInfo("com.zalberio.completeeartrainer", 0);
                earTrainerInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (earTrainerInstalled) {
                PackageManager packageManager1 = App.instance.getPackageManager();
                boolean readingTrainerInstalled = false;
                try {
                    packageManager1.getPackageInfo("com.zalberio.completemusicreadingtrainer", 0);
                    readingTrainerInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (readingTrainerInstalled) {
                    // Both other apps are installed: don't show the card again
                    OverlayHelper.setFlag("info_card_our_other_apps", true, 1);
                    showCard = false;
                } else {
                    showCard = true;
                }
            } else {
                // Without the ear trainer the card shows at once, and the reading trainer is
                // checked only when the ear trainer is present.
                showCard = true;
            }
        } else {
            showCard = false;
        }
        // Do we need to show or hide the card?
        if (showCard) {
            // While otherAppsCard is non-null, a show decision leaves the existing card in place
            // instead of inflating another.
            if (otherAppsCard == null) {
                // Callback for the action
                final View.OnClickListener actionClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the recheck, so updateOtherAppsCard sees it set,
                        // computes false and removes this card.
                        OverlayHelper.setFlag("info_card_our_other_apps", true, 1);
                        AppUtils.openOtherApps(
                                activity
                        );
                        updateOtherAppsCard();
                    }
                };
                // Callback for the dismiss button
                final View.OnClickListener dismissClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing differs from the action only in not opening the other apps;
                        // the same flag makes the recheck remove the card.
                        OverlayHelper.setFlag("info_card_our_other_apps", true, 1);
                        updateOtherAppsCard();
                    }
                };
                // Inflate the card
                otherAppsCard = inflater.inflate(
                        R.layout.card_our_other_apps, cardsContainer, false);
                // Set the callback for click anywhere on the card
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    otherAppsCard.setOnClickListener(actionClick);
                } else {
                    ((FrameLayout) otherAppsCard.findViewById(R.id.card_selector)).setOnClickListener(
                            actionClick);
                }
                // Set the callback for the dismiss button
                otherAppsCard.findViewById(R.id.card_dismiss).setOnClickListener(dismissClick);
                // Set the callback for the action button
                otherAppsCard.findViewById(R.id.card_action).setOnClickListener(actionClick);
                // Insert the card at the second position of the left list, with an animation
                if (cardsLeft != null) cardsContainer = cardsLeft;
                // Index 1 is right after the continue card, which populateCards adds first to the
                // left or only list even when it is hidden.
                cardsContainer.setLayoutTransition(new LayoutTransition());
                cardsContainer.addView(otherAppsCard, 1);
            }
            return true;
        } else {
            if (otherAppsCard != null) {
                // Remove the card with an animation
                if (cardsLeft != null) cardsContainer = cardsLeft;
                cardsContainer.setLayoutTransition(new LayoutTransition());
                cardsContainer.removeView(otherAppsCard);
            }
            return false;
        }
    }



    /**
     * Follows the same show, insert and remove pattern as updateOtherAppsCard with its own flag; a
     * true result makes populateCards and onResume skip the other apps card.
     */
    public boolean updateRateAppCard(
    ) {
        // Do we need to show the card?
        boolean showCard = false;

        if (!OverlayHelper.getFlag("info_card_rate_the_app")) {
            // The user is eligible once level 1, chapter 3 reaches 60
            if (DrillCatalog.getChapterCompletion(1, 3
            ) >= 60) {
                // Reaching 60 on level 1, chapter 3 is enough by itself; below that,
                // CustomProgramHelper.shouldShowRateCard must agree and the seven-day check also
                // applies.
                showCard = true;
            } else if (CustomProgramHelper.shouldShowRateCard(
            )) {
                // Otherwise only if the app was installed or updated more than 7 days ago
                long appUpdateTime = 0L;
                // lastUpdateTime is in milliseconds since the epoch; any exception leaves 0, and a
                // value of 0 or less falls back to the first launch time.
                try {
                    appUpdateTime = App.instance.getPackageManager().getPackageInfo(
                            Constants.PACKAGE_NAME, 0).lastUpdateTime;
                } catch (Exception e) {
                }
                if (appUpdateTime <= 0) {
                    appUpdateTime = AppUtils.getFirstLaunchTime();
                }
                // The limit is 604,800,000 ms, which fits in an int; an update six days ago gives
                // about 518,400,000 ms and keeps the card hidden, as does a time still at 0.
                if (appUpdateTime > 0 && System.currentTimeMillis() -
                        appUpdateTime > 7 * 24 * 60 * 60 * 1000) {
                    showCard = true;
                }
            }
        }

        // Do we need to show or hide the card?
        if (showCard) {
            if (rateAppCard == null) {
                // Callback for the rate action: in-app review when installed from
                // the Play Store, the store page otherwise
                final View.OnClickListener actionClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the review starts, so the card goes away on the
                        // next updateRateAppCard call, such as on resume, whether or not a review
                        // is left.
                        OverlayHelper.setFlag("info_card_rate_the_app", true, 1);
                        MainActivity activity = MainFragment.this.activity;
                        // Below API 21 the store page always opens; from API 21 on, only installs
                        // whose installer name contains the Play Store package use the in-app
                        // review.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String packageName = activity.getPackageName();
                            String installerPackageName = activity.getPackageManager().getInstallerPackageName(packageName);
                            if (installerPackageName != null && installerPackageName.contains("com.android.vending")) {
                                try {
                                    Context applicationContext = activity.getApplicationContext();
                                    // Falls back to the activity itself when there is no
                                    // application context.
                                    Context context = applicationContext == null ? activity : applicationContext;
                                    InAppReviewClient reviewClient = new InAppReviewClient(new InAppReviewService(context));
                                    reviewClient.requestReviewFlow().addOnCompleteListener(
                                            new ReviewFlowListener(reviewClient, activity));
                                } catch (Exception e) {
                                    // Any exception while creating or starting the review request
                                    // opens the store page instead.
                                    AppUtils.openStorePage(activity);
                                }
                            } else {
                                AppUtils.openStorePage(activity);
                            }
                        } else {
                            AppUtils.openStorePage(activity);
                        }
                    }
                };
                // Callback for the dismiss button
                final View.OnClickListener dismissClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the flag set, the recheck computes false and removes the card.
                        OverlayHelper.setFlag("info_card_rate_the_app", true, 1);
                        updateRateAppCard();
                    }
                };
                // Inflate the card
                rateAppCard = inflater.inflate(
                        R.layout.card_rate_the_app, cardsContainer, false);
                // Set the text using the app store name
                Resources resources = activity.getResources();
                ((TextView) rateAppCard.findViewById(R.id.card_text)).setText(
                        String.format(
                                resources.getString(R.string.info_card_rate_the_app),
                                resources.getString(
                                        R.string.app_store
                                )
                        )
                );
                // Set the callback for click anywhere on the card
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    rateAppCard.setOnClickListener(actionClick);
                } else {
                    ((FrameLayout) rateAppCard.findViewById(R.id.card_selector)).setOnClickListener(
                            actionClick);
                }
                // Set the callback for the dismiss button
                rateAppCard.findViewById(R.id.card_dismiss).setOnClickListener(dismissClick);
                // Set the callback for the action button
                rateAppCard.findViewById(R.id.card_action).setOnClickListener(actionClick);
                // Insert the card at the second position of the left list, with an animation
                if (cardsLeft != null) cardsContainer = cardsLeft;
                cardsContainer.setLayoutTransition(new LayoutTransition());
                // Index 1 puts the card right after the continue card; since the rate card takes
                // precedence, the two info cards are not normally inserted together by
                // populateCards or onResume.
                cardsContainer.addView(rateAppCard, 1);
            }
            return true;
        } else {
            if (rateAppCard != null) {
                // Remove the card with an animation
                if (cardsLeft != null) cardsContainer = cardsLeft;
                cardsContainer.setLayoutTransition(new LayoutTransition());
                cardsContainer.removeView(rateAppCard);
            }
            return false;
        }
    }



}
