/*
 * Builds and keeps up to date the home screen's cards. These are a continue card, one card per
 * configured key, a closing card, and up to three optional info cards, in one column or in two.
 * rebuildCards turns the user's or the default key list into card views. With its check flag set,
 * it skips the work when the keys, the custom program versions and the customization flag match
 * the last build. After each build, the info-card methods run as a chain. Each adds or removes its
 * own card and returns true when its card is up, which stops the chain. rootView must already hold
 * the card lists before any of them runs.
 */
package com.zalberio.completetrainerapps.fragments;

import android.animation.LayoutTransition;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.CoroutineUtils;
import unnamed.ShortcutConstants;
import unnamed.WhatsNewListener;
import unnamed.ResourceUtils;
import unnamed.SyncTask;
import unnamed.Constants;
import unnamed.CardClickListener;
import unnamed.DrillId;
import unnamed.UiDialogs;
import unnamed.DialogActionListener;
import unnamed.StaffClickListener;
import unnamed.AppHelper;
import unnamed.PopupHelper;
import unnamed.ImageLoader;
import unnamed.CustomProgramManager;
import unnamed.OverlayHelper;

/**
 * The fields below are shared by all the methods. A rebuild resets them, and the info-card methods
 * then change them.
 */
public class MainFragment extends BaseFragment {

    /**
     * currentCardList is the list that receives the next card. The two column fields are set only
     * when the layout has no single list. Info cards are always placed in the left column when it
     * exists.
     */
    public LinearLayout currentCardList, leftCardList, rightCardList;
    /**
     * The continue card from the latest rebuild. It is always child 0 of its list, so info cards
     * inserted at index 1 appear just below it.
     */
    public View continueCard;
    /**
     * Each info card field is null while that card is not in the layout. The update methods use
     * this to decide whether to inflate the card or remove it.
     */
    public View rateAppCard, otherAppsCard, cloudSyncCard;

    /**
     * cardKeys, programVersions and homeCustomizationFlag record the inputs of the last rebuild.
     * rebuildCards(true) compares new inputs against them to decide whether views must be rebuilt.
     */
    public ArrayList<String> cardKeys;
    public boolean homeCustomizationFlag;
    /**
     * Maps a custom program uid, taken from a "cp:" key, to that program's version. It holds only
     * programs that were found when the cards were built.
     */
    public HashMap<String, Long> programVersions;

    /**
     * Always rebuilds without the unchanged check, then runs the info-card chain and logs two
     * screen names through ImageLoader.logScreen.
     */
    public final void refreshCards() {
        // app.getAuxState(true) is called only when a last drill uid is stored, and it runs before
        // the cards are rebuilt.
        if (!TextUtils.isEmpty(CustomProgramManager.getLastDrillUid())) {
            app.getAuxState(true);
        }
        rebuildCards(false);
        // Short-circuit chain: if the rate-app card is shown (true), the other two are not
        // evaluated on this pass. Only when both earlier calls return false does the cloud-sync
        // card get checked.
        if (!updateRateAppCard()) if (!updateOtherAppsCard()) updateCloudSyncCard();

        ImageLoader.logScreen(activity, "completerhythmtrainer");
        ImageLoader.logScreen(activity, "arcade");
    }

    @Override
    public final void onNotification(int type) {
        // The handler touches views and the activity, so it does nothing while the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }
        // Types 6 and 7 rebuild only if the card set changed. Types 0 and 3 toggle the continue
        // card's visibility and update the info cards (type 0 also comes once the store connects).
        if (type == 6 || type == 7) {
            rebuildCards(true);
        } else if (type == 0 || type == 3) {
            if (!TextUtils.isEmpty(CustomProgramManager.getLastDrillUid())) {
                app.getAuxState(true);
            }
            // A null result means there is nothing to continue. This is the same test rebuildCards
            // uses to hide the card, so the card can be switched here without a rebuild.
            HashMap<?, ?> lastDrillNavigationParams = AppHelper.buildNavigationParams(DrillId.getLastDrill(), CustomProgramManager.getLastDrillUid(), cardKeys);
            LinearLayout continueCardParent = (LinearLayout)continueCard.getParent();
            if (lastDrillNavigationParams != null) {
                // A fresh LayoutTransition on the parent animates the change in visibility.
                continueCardParent.setLayoutTransition(new LayoutTransition());
                if (continueCard.getVisibility() != View.VISIBLE) {
                    // The continue card is invisible and should become visible
                    final View continueView = continueCard;
                    final View cardContent = continueCard.findViewById(R.id.card_content);
                    // The background can only match the content's height after a layout pass has
                    // measured the content. The listener waits for that pass.
                    cardContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Zero height means the content is not laid out yet. The listener
                            // stays registered and tries again on the next pass.
                            if (cardContent.getHeight() != 0) {
                                // Update the height of the background image
                                View background = continueView.findViewById(R.id.continue_card_background);
                                ViewGroup.LayoutParams backgroundParams = background.getLayoutParams();
                                backgroundParams.height = cardContent.getHeight();
                                background.setLayoutParams(backgroundParams);

                                // Removing itself after the first measured height makes the resize
                                // happen once, not on every later layout.
                                continueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
                    // Visibility is changed only after the listener is registered, so the layout
                    // pass this triggers is seen by it.
                    continueCard.setVisibility(View.VISIBLE);
                }
            } else {
                // No last drill
                if (continueCard.getVisibility() != View.GONE) {
                    continueCard.setVisibility(View.GONE);
                }
            }
            // The same chain as in refreshCards, since a change in the last drill or the store can
            // change which info card applies.
            if (!updateRateAppCard()) if (!updateOtherAppsCard()) updateCloudSyncCard();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // rootView has to be assigned before refreshCards, because rebuildCards looks up the card
        // lists inside it.
        rootView = inflateLayout(R.layout.fragment_base, R.layout.fragment_cards, container);

        // On the first build cardKeys is still null, so even a checked rebuild would go ahead.
        // refreshCards rebuilds unconditionally anyway.
        refreshCards();

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // With the check, resuming with the same keys, program versions and flag keeps the
        // existing views. The info cards are only re-evaluated below.
        rebuildCards(true);

        // Only show a popup or an info card when no overlay fragment is displayed
        if (activity.overlayFragments.isEmpty()) {
            // The popup comes first in the chain. When a popup is shown on this resume, the info
            // cards are left as they are.
            if (!showNextPopup()) if (!updateRateAppCard()) if (!updateOtherAppsCard()) updateCloudSyncCard();
        }
    }

    /**
     * Checks three cases in order and shows at most one dialog or popup per call, returning true
     * when it does. The first case queues the second, which is only handled on a later call
     * because the method returns at once.
     */
    public final boolean showNextPopup() {
        if (App.getBoolean("shouldDisplayNextVersionWhatsNew", false)) {
            // The next version dialog needs to be displayed
            App.removePreference("shouldDisplayNextVersionWhatsNew");
            // Queues the cloud-sync dialog for the next call of this method.
            App.putBoolean("shouldDisplayUpdatedCloudSync", true);

            String versionName = "";
            try {
                versionName = App.instance.getPackageManager().getPackageInfo(App.instance.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // The version name stays empty
            }
            // Keeps only the part before the first dash, e.g. "2.1.0-beta" becomes "2.1.0". A null
            // name becomes "", and a name with no dash is used whole.
            int dashIndex = versionName != null ? versionName.indexOf("-") : -1;
            String toVersionName = versionName == null ? "" : dashIndex >= 0 ? versionName.substring(0, dashIndex) : versionName;

            UiDialogs.showTextOkCancelDialog(activity,
                "What's new",
                Html.fromHtml("Welcome to version <b>" + toVersionName + "</b> of <b>" + getResources().getString(R.string.app_name) + "</b><br><br>" +
                    "Many improvements have been made to the app, including <i>In-app achievements</i>, <i>cross-platform leaderboards</i>, <i>cross-platform cloud sync</i>, " +
                    "<i>cross-platform license</i> and <i>web/desktop version</i>.<br><br>Do you want to read more details " +
                    "about what\u2019s new?"
                ),
                new WhatsNewListener(this, 0),
                new WhatsNewListener(this, 1)
            );
            return true;
        }

        // The flag is removed even when the inner condition fails. Users with no past sync never
        // get this dialog and fall through to the popup check.
        if (App.getBoolean("shouldDisplayUpdatedCloudSync", false)) {
            // The updated cloud sync dialog needs to be displayed
            App.removePreference("shouldDisplayUpdatedCloudSync");

            // Only relevant for users who had a successful cloud sync before
            if (App.getLongPreference("lastSuccessfulCloudSync") > 0) {
                UiDialogs.showTextOkCancelDialog(activity,
                    "Cloud sync",
                    Html.fromHtml("Cloud sync is now cross-platform and shall be enabled in " +
                        "<i>Menu, My Account</i><br><br>Do you want to go to " +
                        "<i>My account</i> now?"
                    ),
                    // Take the user to the My Account Fragment
                    new DialogActionListener(19), null
                );
                return true;
            }
        }

        // The popup needs all of these: not dismissed, no sync running, no successful sync yet,
        // and a session count of at least 2. It is shown with no OverlayHelper threshold.
        if (!OverlayHelper.isDismissed("popup_helper_cloud_sync") && !SyncTask.isSyncing() &&
            App.getLongPreference("lastSuccessfulCloudSync") <= 0 &&
            app.activityTracker.getSessionCount() >= 2.0F
        ) {
            PopupHelper.showPopup(activity, "popup_helper_cloud_sync", new DialogActionListener(20));
            return true;
        }

        return false;
    }

    /**
     * Resolves the text resource to a string and hands it to createCard. The title stays a
     * resource id.
     */
    public final View createCardFromResources(int resTitle, int resText, int resImage, View.OnClickListener clickListener) {
        return createCard(resTitle, getResources().getString(resText), resImage, clickListener);

    }

    public final View createCard(int resTitle, String textText, int resImage, View.OnClickListener clickListener) {
        // currentCardList is passed only to get layout params (attachToRoot false). The caller
        // must add the returned view itself, as rebuildCards does.
        View card = layoutInflater.inflate(R.layout.card_main, currentCardList, false);

        ((TextView)card.findViewById(R.id.card_title)).setText(resTitle);
        ((TextView)card.findViewById(R.id.card_text)).setText(textText);
        ((ImageView)card.findViewById(R.id.card_image)).setImageResource(resImage);

        card.setOnClickListener(clickListener);

        return card;
    }

    /**
     * Adds or removes the cloud-sync card. Unlike the other two update methods it returns nothing,
     * so it always comes last in the chains.
     */
    public final void updateCloudSyncCard() {
        // Display the cloud sync card if it hasn't been dismissed by the user, we're not blocked,
        // we're not syncing, cloud sync has never succeeded, the popup value has reached its threshold
        // and we're past a certain session threshold
        if (!OverlayHelper.isDismissed("info_card_cloud_sync") && !CoroutineUtils.isBlocked() &&
            !SyncTask.isSyncing() && App.getLongPreference("lastSuccessfulCloudSync") <= 0 &&
            OverlayHelper.getFloatValue("popup_helper_cloud_sync") >= (8 + 6) &&
            App.instance.activityTracker.getSessionCount() >= (10 + 10)
        ) {
            // Inflates only if the card is absent, so repeated calls do not add duplicates.
            if (cloudSyncCard == null) {
                CardClickListener cardClickListener = new CardClickListener(this, 11);
                CardClickListener cardDismissClickListener = new CardClickListener(this, 12);
                cloudSyncCard = layoutInflater.inflate(R.layout.card_cloud_sync, currentCardList, false);

                cloudSyncCard.setOnClickListener(cardClickListener);
                cloudSyncCard.findViewById(R.id.card_dismiss).setOnClickListener(cardDismissClickListener);
                cloudSyncCard.findViewById(R.id.card_action).setOnClickListener(cardClickListener);

                // In two-column mode this moves currentCardList to the left column for good. That
                // is harmless because rebuildCards resets it before placing cards.
                if (leftCardList != null) currentCardList = leftCardList;
                currentCardList.setLayoutTransition(new LayoutTransition());
                // Index 1 puts the card right after the continue card, which each rebuild places
                // at index 0.
                currentCardList.addView(cloudSyncCard, 1);
            }
        } else {
            // When conditions no longer hold, an existing card is removed with animation and its
            // field is cleared, so a later pass can inflate it again.
            if (cloudSyncCard != null) {
                if (leftCardList != null) currentCardList = leftCardList;
                currentCardList.setLayoutTransition(new LayoutTransition());
                currentCardList.removeView(cloudSyncCard);
                cloudSyncCard = null;
            }
        }
    }

    /**
     * Shows the other-apps card only after all three level 1 collections are complete and more
     * than one week (604800000 ms = 7 × 24 × 3600 × 1000) has passed since the first install. It
     * returns true only while the card is shown.
     */
    public final boolean updateOtherAppsCard() {
        if (!OverlayHelper.isDismissed("info_card_our_other_apps") &&
            !CoroutineUtils.isBlocked() && App.instance.activityTracker.enabled &&
            // Only display the card if the user has completed Level 1
            DrillId.getCompletionPercent(1, 1) == 100 && DrillId.getCompletionPercent(1, 2) == 100
            && DrillId.getCompletionPercent(1, 3) == 100
        ) {
            long firstInstallTime = AppHelper.getFirstInstallTime();
            // One week from the first install
            if (firstInstallTime > 0 && (System.currentTimeMillis() - firstInstallTime) > 604800000) {
                boolean otherAppsInstalled = true;
                // Either lookup failing marks the apps as not all installed. If the first one
                // throws, the second is never tried.
                try {
                    App.instance.getPackageManager().getPackageInfo("com.zalberio.completeeartrainer", 0);
                    App.instance.getPackageManager().getPackageInfo("com.zalberio.completemusicreadingtrainer", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    otherAppsInstalled = false;
                }

                if (otherAppsInstalled) {
                    // All other apps are already installed, the card is not needed anymore
                    OverlayHelper.setDismissed("info_card_our_other_apps", true, 1, true);
                } else {
                    if (otherAppsCard == null) {
                        CardClickListener cardClickListener = new CardClickListener(this, 9);
                        CardClickListener cardDismissClickListener = new CardClickListener(this, 10);
                        otherAppsCard = layoutInflater.inflate(R.layout.card_our_other_apps, currentCardList, false);

                        otherAppsCard.setOnClickListener(cardClickListener);
                        otherAppsCard.findViewById(R.id.card_dismiss).setOnClickListener(cardDismissClickListener);
                        otherAppsCard.findViewById(R.id.card_action).setOnClickListener(cardClickListener);

                        if (leftCardList != null) currentCardList = leftCardList;
                        currentCardList.setLayoutTransition(new LayoutTransition());
                        currentCardList.addView(otherAppsCard, 1);
                    }

                    // True also when the card was already present, so the chain stops while the
                    // card stays visible.
                    return true;
                }
            }
        }

        // Otherwise delete the card (if present)
        if (otherAppsCard != null) {
            if (leftCardList != null) currentCardList = leftCardList;
            currentCardList.setLayoutTransition(new LayoutTransition());
            currentCardList.removeView(otherAppsCard);
            otherAppsCard = null;
        }
        return false;
    }

    /**
     * At 60 percent or more completion of level 1, collection 3, the card shows straight away.
     * Below that it needs at least one custom program and more than a week since the last update.
     * For example, at 40 percent with a program, an update 3 days ago keeps the card hidden, while
     * one 8 days ago shows it.
     */
    public final boolean updateRateAppCard() {
        if (!OverlayHelper.isDismissed("info_card_rate_the_app") && !CoroutineUtils.isBlocked()) {
            boolean showCard = true;
            if (DrillId.getCompletionPercent(1, 3) < 60) {
                if (!CustomProgramManager.hasAnyProgram()) {
                    showCard = false;
                } else {
                    // One week has passed since the last update (or the first install)
                    long lastUpdateTime = 0;
                    // Any failure leaves lastUpdateTime at 0, which falls back to the first
                    // install time.
                    try {
                        lastUpdateTime = App.instance.getPackageManager().getPackageInfo(Constants.PACKAGE_NAME, 0).lastUpdateTime;
                    } catch (Exception e) {
                        // Fall back to the first install time below
                    }
                    if (lastUpdateTime <= 0) {
                        lastUpdateTime = AppHelper.getFirstInstallTime();
                    }
                    // If neither time is known (0 or less) the card stays hidden rather than
                    // counting the week from zero.
                    if (lastUpdateTime <= 0 || (System.currentTimeMillis() - lastUpdateTime) <= 604800000) {
                        showCard = false;
                    }
                }
            }

            if (showCard) {
                if (rateAppCard == null) {
                    CardClickListener cardClickListener = new CardClickListener(this, 13);
                    CardClickListener cardDismissClickListener = new CardClickListener(this, 14);
                    rateAppCard = layoutInflater.inflate(R.layout.card_rate_the_app, currentCardList, false);

                    // The rate-app text is a format string that receives the app-store name as its
                    // argument.
                    Resources resources = activity.getResources();
                    ((TextView)rateAppCard.findViewById(R.id.card_text)).setText(
                        String.format(resources.getString(R.string.info_card_rate_the_app), resources.getString(R.string.app_store))
                    );

                    rateAppCard.setOnClickListener(cardClickListener);
                    rateAppCard.findViewById(R.id.card_dismiss).setOnClickListener(cardDismissClickListener);
                    rateAppCard.findViewById(R.id.card_action).setOnClickListener(cardClickListener);

                    if (leftCardList != null) currentCardList = leftCardList;
                    currentCardList.setLayoutTransition(new LayoutTransition());
                    currentCardList.addView(rateAppCard, 1);
                }

                return true;
            }
        }

        // Otherwise delete the card (if present)
        if (rateAppCard != null) {
            if (leftCardList != null) currentCardList = leftCardList;
            currentCardList.setLayoutTransition(new LayoutTransition());
            currentCardList.removeView(rateAppCard);
            rateAppCard = null;
        }
        return false;
    }

    /**
     * When checkIfReallyNeedsRebuild is true, nothing is done if the inputs match the last build.
     * Otherwise every list is cleared and refilled: the continue card first, then the key cards,
     * then the closing card.
     */
    public final void rebuildCards(boolean checkIfReallyNeedsRebuild) {
        APIUser user = app.getSessionState().user;
        String[] defaultCardKeys;
        // The customized array is used only for a student user while customization is enabled.
        // Everyone else gets ShortcutConstants.DEFAULT_HOME_CARDS.
        if (user != null && user.isAStudent() && app.appInfo.homeCustomizationEnabled) {
            defaultCardKeys = user.getHomeCustomizationArray();
        } else {
            defaultCardKeys = ShortcutConstants.DEFAULT_HOME_CARDS;
        }
        // Copying into a new ArrayList lets equals compare it with cardKeys element by element, in
        // order.
        ArrayList<String> newCardKeys = new ArrayList<String>(Arrays.asList(defaultCardKeys));

        HashMap<String, Long> newProgramVersions = new HashMap<String, Long>();
        // Program versions are collected so that editing a program shown on a card triggers a
        // rebuild even when the key list itself is unchanged.
        for (String cardKey : newCardKeys) {
            if (cardKey.startsWith("cp:")) {
                CustomProgramManager aux = app.getAuxState(true);
                String programUid = cardKey.replace("cp:", "");
                CustomProgram program = (CustomProgram)aux.getPrograms().get(programUid);
                if (program != null) {
                    newProgramVersions.put(programUid, program.getVersion());
                }
            }
        }

        // All three inputs must match to skip. A change in the customization flag alone still
        // forces a rebuild.
        if (checkIfReallyNeedsRebuild && newCardKeys.equals(cardKeys) &&
            newProgramVersions.equals(programVersions) &&
            homeCustomizationFlag == app.appInfo.homeCustomizationEnabled
        ) {
            // We don't need to rebuild the cards if we have the exact same cards and the customized program
            // list didn't change
            return;
        }
        cardKeys = newCardKeys;
        programVersions = newProgramVersions;
        homeCustomizationFlag = app.appInfo.homeCustomizationEnabled;

        // The columns are cleared below, so the info cards must be inflated and added again.
        rateAppCard = null;
        otherAppsCard = null;
        cloudSyncCard = null;

        boolean twoColumns = false;

        // The presence of list_of_cards selects the single-column layout. Otherwise the left and
        // right list ids must exist in rootView.
        LinearLayout listOfCards = (LinearLayout)rootView.findViewById(R.id.list_of_cards);
        if (listOfCards != null) {
            currentCardList = listOfCards;
            currentCardList.removeAllViews();
        } else {
            twoColumns = true;
            leftCardList = (LinearLayout)rootView.findViewById(R.id.list_of_cards_left);
            rightCardList = (LinearLayout)rootView.findViewById(R.id.list_of_cards_right);
            leftCardList.removeAllViews();
            rightCardList.removeAllViews();
            currentCardList = leftCardList;
        }

        // Continue card
        final View continueView = layoutInflater.inflate(R.layout.card_continue, currentCardList, false);
        continueView.setOnClickListener(new CardClickListener(this, 0));
        int distinctColor = ResourceUtils.getThemeColor(R.attr.App_CardBackgroundIconTint, activity);
        // The tint is applied only when the theme attribute resolves to a nonzero color.
        if (distinctColor != 0) {
            ImageView continueBackground = (ImageView)continueView.findViewById(R.id.continue_card_background);
            ResourceUtils.setTint(continueBackground, distinctColor);
        }
        // This uses the freshly assigned cardKeys. The same call in onNotification later decides
        // whether to show this card.
        HashMap<?, ?> continueNavigationParams = AppHelper.buildNavigationParams(DrillId.getLastDrill(), CustomProgramManager.getLastDrillUid(), cardKeys);
        if (continueNavigationParams == null) {
            // Hidden when there is no last drill. onNotification can show it later without a
            // rebuild.
            continueView.setVisibility(View.GONE);
        } else {
            final View cardContent = continueView.findViewById(R.id.card_content);
            cardContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (cardContent.getHeight() != 0) {
                        // Update the height of the background image
                        View background = continueView.findViewById(R.id.continue_card_background);
                        ViewGroup.LayoutParams backgroundParams = background.getLayoutParams();
                        backgroundParams.height = cardContent.getHeight();
                        background.setLayoutParams(backgroundParams);

                        continueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        continueCard = continueView;
        currentCardList.addView(continueView);

        // Card keys
        for (int i = 0; i < cardKeys.size(); i++) {
            String cardKey = cardKeys.get(i);

            View card = null;
            if ("classic_mode".equals(cardKey)) {
                String classicModeText = getResources().getString(R.string.classic_mode_text);
                // Drill count
                int drillCount = 0;
                // Sums the drill counts of every collection in levels 1 to 4. The total goes into
                // the text along with the number 4.
                for (int level = 1; level <= 4; level++) {
                    for (int collection = 1; collection <= DrillId.getLevelCount(level); collection++) {
                        drillCount += DrillId.getDrillCount(level, collection);
                    }
                }
                card = createCard(R.string.classic_mode_title,
                    String.format(classicModeText, drillCount, 4),
                    R.drawable.level1, new CardClickListener(this, 1));
            } else if ("arcade_mode".equals(cardKey)) {
                card = createCardFromResources(R.string.arcade_mode_title, R.string.arcade_mode_text,
                    R.drawable.arcade_mode, new CardClickListener(this, 2));
            } else if ("polyrhythms".equals(cardKey)) {
                card = createCardFromResources(R.string.polyrhythms_title, R.string.polyrhythms_text,
                    R.drawable.polyrhythms, new CardClickListener(this, 3));
            } else if ("free_practice".equals(cardKey)) {
                card = createCardFromResources(R.string.free_practice_title, R.string.free_practice_text,
                    R.drawable.free_practice, new CardClickListener(this, 4));
            } else if ("custom_training".equals(cardKey)) {
                card = createCardFromResources(R.string.custom_training_title, R.string.custom_training_text,
                    R.drawable.custom_drills, new CardClickListener(this, 5));
            } else if ("achievements".equals(cardKey)) {
                card = createCardFromResources(R.string.achievements_title, R.string.achievements_text,
                    R.drawable.achievements, new CardClickListener(this, 6));
            } else if ("leaderboards".equals(cardKey)) {
                card = createCardFromResources(R.string.leaderboards_title, R.string.leaderboards_text,
                    R.drawable.leaderboards, new CardClickListener(this, 7));
            } else if (cardKey.startsWith("cp:")) {
                CustomProgramManager aux = app.getAuxState(true);
                // replace drops every "cp:" occurrence, not just the prefix, to get the uid used
                // as the map key.
                String programUid = cardKey.replace("cp:", "");
                CustomProgram program = (CustomProgram)aux.getPrograms().get(programUid);
                if (program != null) {
                    APIUser user2 = app.getSessionState().user;
                    card = layoutInflater.inflate(R.layout.card_main, currentCardList, false);

                    ((TextView)card.findViewById(R.id.card_title)).setText(program.getDisplayName(user2.getUID()));
                    ((TextView)card.findViewById(R.id.card_text)).setText(program.getDisplayDescription(user2.getUID()));
                    CustomProgramManager.setProgramImage(program, ((ImageView)card.findViewById(R.id.card_image)), activity);

                    // The click listener receives the program object itself, not only its uid.
                    card.setOnClickListener(new StaffClickListener(3, this, program));
                }
            }

            if (card != null) {
                currentCardList.addView(card);
                // Worked case with three keys: card 0 goes left (left 2 with continue, right 0)
                // and switches to right. Card 1 goes right and switches to left. Card 2, the last,
                // goes left (3 vs 1); left is not shorter, so it switches and the closing card
                // goes right.
                if (twoColumns) {
                    // Alternate columns; after the last card, only switch if the current column
                    // isn't shorter than the other one
                    if (i < cardKeys.size() - 1 ||
                        (currentCardList == leftCardList &&
                            leftCardList.getChildCount() >= rightCardList.getChildCount()) ||
                        (currentCardList == rightCardList &&
                            rightCardList.getChildCount() >= leftCardList.getChildCount())) {
                        currentCardList = currentCardList == leftCardList ? rightCardList : leftCardList;
                    }
                }
            }
        }

        // Final card
        currentCardList.addView(createCardFromResources(R.string.our_other_apps_title,
            R.string.our_other_apps_text, R.drawable.our_other_apps, new CardClickListener(this, 8)));

    }
}
