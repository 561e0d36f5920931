/*
 * Builds the arcade screen: eleven drill cards, each with a number, title, description, image,
 * best score and lock state, plus a total score in the header. populateCards inflates and fully
 * binds the cards once, in one column or split across two. onNotification later rebinds only the
 * score and lock through refreshCard, which relies on bindCard skipping the fixed fields when a
 * card is already bound. The first card is always unlocked and the rest follow
 * app.activityTracker.licenseValid, and tapping the header score submits it to the leaderboard.
 */
package com.zalberio.completetrainerapps.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;

import unnamed.ArcadeKey;
import unnamed.ActionRunnable;
import unnamed.ArcadeCardClickListener;
import unnamed.DrillUtils;
import unnamed.NumberFormatter;
import unnamed.OverlayHelper;
import unnamed.ResourceUtils;
import unnamed.AppHelper;

public class ArcadeFragment extends FlexibleSpaceFragment {
    public LinearLayout cardContainer;
    public LinearLayout leftCardList;
    public LinearLayout rightCardList;

    /**
     * The header shows the name of the home card that opens this screen.
     */
    @Override
    public final String getTitle() {
        return getString(R.string.arcade_mode_title);
    }

    /**
     * Binds one card in two parts. When alreadyBinded is false it sets the texts, image, tint and
     * both click listeners; otherwise those arguments are not read, which is why refreshCard can
     * pass nulls and 0. Score and lock are set on every call, so this same method also refreshes a
     * card in place.
     */
    public static void bindCard(View cardView, String drillNumber,
                                String title, String text, int score, int imageResource,
                                ArcadeCardClickListener cardClickListener,
                                ArcadeCardClickListener scoreClickListener,
                                boolean isUnlocked, boolean alreadyBinded,
                                Context appContext) {

        if(!alreadyBinded) {

            TextView drillNumberTextView = cardView.findViewById(R.id.card_drill_number);
            drillNumberTextView.setText(drillNumber);
            TextView titleTextView = cardView.findViewById(R.id.card_title);
            titleTextView.setText(title);
            TextView textTextView = cardView.findViewById(R.id.card_text);
            textTextView.setText(AppHelper.getInstance().formatMarkup(text, false));
            ImageView imageImageView = cardView.findViewById(R.id.card_image);
            imageImageView.setImageResource(imageResource);
            // A result of 0 skips the tint and leaves the image as drawn; the same check guards
            // the lock tint below.
            int colorTint = ResourceUtils.getAttributeColor(R.attr.App_CardDrillImageTint, appContext);
            if (colorTint != 0) {
                ResourceUtils.setTint(imageImageView, colorTint);
            }

            cardView.setOnClickListener(cardClickListener);
            LinearLayout scoreLayout = cardView.findViewById(R.id.card_score_layout);
            scoreLayout.setOnClickListener(scoreClickListener);
        }

        // A score of 0 or below shows the placeholder string instead of a number.
        String scoreFormatted =
                (score > 0)
                ? NumberFormatter.format(score, "")
                : appContext.getResources().getString(R.string.no_score_placeholder);
        TextView scoreTextView = cardView.findViewById(R.id.card_score);
        scoreTextView.setText(scoreFormatted);

        FrameLayout cardSelector = cardView.findViewById(R.id.card_selector);

        if(isUnlocked) {

            // Both branches set the foreground and the lock visibility explicitly, because a
            // refreshed card can change from locked to unlocked and must lose the hatching and
            // lock icon it had.
            cardSelector.setForeground(null);
            cardView.findViewById(R.id.card_lock).setVisibility(View.GONE);

        } else {

            Resources resources = appContext.getResources();
            int resId = ResourceUtils.getAttributeResourceId(R.attr.App_HatchingLockedSelector, appContext);
            cardSelector.setForeground(ResourcesCompat.getDrawable(resources, resId, null));

            ImageView cardLock = cardView.findViewById(R.id.card_lock);
            cardLock.setVisibility(View.VISIBLE);
            int colorTint = ResourceUtils.getAttributeColor(R.attr.App_CardLockTint, appContext);
            if (colorTint != 0) {
                ResourceUtils.setTint(cardLock, colorTint);
            }
        }
    }

    @Override
    public final void populateCards() {

        // drillTypes must hold at least this many entries, since the titles and images read
        // drillTypes[0] to drillTypes[10].
        int N = 11;

        int[] drillTypes = ArcadeKey.drillTypes;

        // Are we displaying a 2-column layout?
        View listOfCards = rootView.findViewById(R.id.list_of_cards);
        if (listOfCards != null) {
            // no
            cardContainer = (LinearLayout)listOfCards;
        } else {
            // yes
            leftCardList = rootView.findViewById(R.id.list_of_cards_left);
            rightCardList = rootView.findViewById(R.id.list_of_cards_right);
            cardContainer = leftCardList;
        }

        String[] arcadeDrillDescriptions = getResources().getStringArray(R.array.arcade_drills);

        String[] titles = new String[N];
        for (int i=1; i<=N; i++) {
            titles[i-1] = AppHelper.getStringResource("drill_type_"+drillTypes[i-1]);
        }

        int[] imageResources = new int[N];
        for (int i=1; i<=N; i++) {
            imageResources[i-1] = DrillUtils.getDrillImageResource(drillTypes[i-1]);
        }

        // i is the drill's 1-based position, used for the shown number, the score lookup and both
        // listeners, while the arrays are read at i-1. In two columns the switch to the right list
        // happens when i-1 reaches half the description count: with 11 descriptions, 11/2 = 5, so
        // cards 1 to 5 go left and 6 to 11 right.
        for (int i=1; i<=N; i++) {

            // Are we displaying a 2-column layout?
            if (rightCardList != null
                    // if we've passed the middle of the list
                    && i-1 == arcadeDrillDescriptions.length/2) {
                // switch to right column
                cardContainer = rightCardList;
            }

            String title = titles[i-1];
            String text = "";
            // A drill without a matching description gets an empty text instead of an out-of-range
            // read.
            if (arcadeDrillDescriptions.length>i-1) {
                text = arcadeDrillDescriptions[i-1];
            }
            int imageResource = imageResources[i-1];
            // In bindCard the 0 listener goes on the whole card and the 1 listener on its score
            // area.
            ArcadeCardClickListener cardClickListener = new ArcadeCardClickListener(this, i, 0);
            ArcadeCardClickListener scoreClickListener = new ArcadeCardClickListener(this, i, 1);

            ViewGroup parent = cardContainer;
            String drillNumber = String.format(getResources().getString(R.string.arcade_drill_number), i)+"\u00a0";
            View cardView = layoutInflater.inflate(R.layout.card_drill_score_leaderboard, parent, false);

            // Only drill 1 is open without a license; refreshCard repeats this rule, so both
            // places must change together.
            boolean isUnlockedByDefault = (i == 1);
            boolean unlocked = isUnlockedByDefault || app.activityTracker.licenseValid;

            bindCard(cardView, drillNumber, title, text,
                    ArcadeKey.getScore(i), imageResource, cardClickListener, scoreClickListener,
                    unlocked, false, requireContext());

            parent.addView(cardView);
        }

        // The overlay is posted only while attached, once some total score exists, and only until
        // it has been marked as shown.
        if(isAdded()) {
            if (ArcadeKey.getTotalScore()>0 && !OverlayHelper.hasBeenShown("overlay_helper_arcade_score")) {

                // Posting to rootView runs the action from the UI message queue after the cards
                // just added, so the helper can point at the laid-out score.
                rootView.post(new ActionRunnable(10, this));
            }
        }
    }

    @Override
    public final void onNotification(int what) {

        // Only notification codes 0, 1 and 3 cause a refresh.
        if (what == 0 || what == 3 || what == 1) {
            if(isAdded()) {

                setRightText(
                    String.format(getResources().getString(R.string.score), String.valueOf(ArcadeKey.getTotalScore())),
                    this
                );

                // Card views exist only once viewsCreated is set; before that only the header
                // label is updated.
                if(viewsCreated) {

                    if (leftCardList == null) {
                        for (int i = 0; i < cardContainer.getChildCount(); i++) {
                            View cardView = cardContainer.getChildAt(i);
                            refreshCard(cardView, i + 1);
                        }

                    } else {
                        // Positions must match populateCards: left-column children are drills 1 to
                        // L, and the right column continues from L+1, so with 5 left cards the
                        // first right card is drill 6.
                        for (int i = 0, ii = 0, l = leftCardList.getChildCount(); i < l; i++) {
                            View cardView = leftCardList.getChildAt(i);
                            refreshCard(cardView, ii + 1);
                            ii++;
                        }

                        for (int i = 0, ii = leftCardList.getChildCount(), l = rightCardList.getChildCount(); i < l; i++) {
                            View cardView = rightCardList.getChildAt(i);
                            refreshCard(cardView, ii + 1);
                            ii++;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Wraps the card list in the shared flexible-space frame, with the action bar tinted from
        // the arcade color attribute.
        rootView = inflateLayout(
            R.layout.fragment_base_flexiblespace,
                R.layout.fragment_flexible_cards,
            container,
            ResourceUtils.getAttributeColor(R.attr.App_ActionBarArcadeColor, activity)
        );

        initLayout();

        String scoreLabel = String.format(
                getResources().getString(R.string.score), String.valueOf(ArcadeKey.getTotalScore())
            );

        // The fragment is its own click handler for the header text; onClick matches it by the
        // right-text view id.
        this.setRightText(scoreLabel, this);

        refresh(0);

        return rootView;
    }

    /**
     * Rebinds only score and lock for the drill at a 1-based position; passing alreadyBinded as
     * true is what makes the null and 0 arguments harmless.
     */
    public final void refreshCard(View cardView, int position) {

        boolean isUnlockedByDefault = (position == 1);
        boolean unlocked = isUnlockedByDefault || app.activityTracker.licenseValid;
        bindCard(cardView, null, null, null,
            ArcadeKey.getScore(position), 0, null, null,
            unlocked, true, requireContext());
    }

    @Override
    public final void onClick(View v) {
        if(isAdded()) {
            if (v.getId() == R.id.flexible_space_right_text) {
                // The score itself is not passed here, only 0 and this fragment's id.
                CRTActivity.submitLeaderboardScore(0, fragmentId);
            }
        }
    }

    @Override
    public final String getShareText() {
        return String.format(
            getResources().getString(R.string.share_arcade_score),
            String.valueOf(ArcadeKey.getTotalScore())
        );
    }
}
