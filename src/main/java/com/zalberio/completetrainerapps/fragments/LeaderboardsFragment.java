/*
 * Shows arcade scores over a background image picked by orientation and smallest screen width.
 * onCreateView inflates the flexible-space layout and hides the content until the image load ends.
 * It then either calls showScores at once or posts an ActionRunnable to the root view when the
 * header height and navigation stack show the UI is not ready. showScores inflates the arcade
 * table once, then fills in the total score and up to eleven drill scores, each made clickable.
 * reload and getShareText read the same ArcadeScores totals.
 */
package com.zalberio.completetrainerapps.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;

import com.zalberio.completerhythmtrainer.R;

import unnamed.ActionClickListener;
import unnamed.ActionRunnable;
import unnamed.AppHelper;
import unnamed.ArcadeScores;
import unnamed.ImageCallback;
import unnamed.ImageLoader;
import unnamed.NavigationClickListener;
import unnamed.NavigationEntry;
import unnamed.NavigationManager;
import unnamed.ResourceUtils;
import unnamed.StringUtils;

public class LeaderboardsFragment extends FlexibleSpaceFragment {

    /**
     * The header shows the name of the home card that opens this screen.
     */
    @Override
    public final String getTitle() {
        return getString(R.string.leaderboards_title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateLayout(
                R.layout.fragment_base_flexiblespace,
                R.layout.fragment_leaderboards,
                container,
                ResourceUtils.getThemeColor(R.attr.App_ActionBarLeaderboardsColor, activity));
        
        initLayout();

        titleSpace = rootView.findViewById(R.id.fixed_background);
        titleSpace.setVisibility(View.VISIBLE);

        contentView.setBackground(null);
        contentView.setVisibility(View.INVISIBLE);

        ImageCallback callback = new ImageCallback() {
            @Override
            public void onSuccess() {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                contentView.setVisibility(View.VISIBLE);
            }
        };
        String orientation = activity.contextHelper.isLandscape() ? "_land" : "";
        // Landscape on a 600dp-wide screen gives "_land_sw600dp", so the image is
        // "leaderboards_background_land_sw600dp.jpg". Portrait on a phone gives "", so the image
        // is "leaderboards_background.jpg".
        String suffix = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? orientation.concat("_sw600dp") : orientation;
        ImageLoader.loadImage(
                StringUtils.concat("leaderboards_background", suffix, ".jpg"),
                (ImageView) rootView.findViewById(R.id.fixed_background),
                callback);

        // Scores show right away when headerHeight is positive, or when the top navigation entry
        // exists and is marked loaded. Otherwise the work is posted to the UI thread's queue to
        // run later.
        if (headerHeight <= 0) {
            NavigationEntry currentEntry = NavigationManager.getInstance().navStack.peek();
            if (currentEntry == null || !currentEntry.loaded) {
                // If the UI hasn't finished loading
                rootView.post(new ActionRunnable(28, this));
            } else {
                showScores();
            }
        } else {
            showScores();
        }

        return rootView;
    }

    @Override
    public final boolean hasActionBar() {
        return true;
    }

    public final void showScores() {

        // A posted runnable or a reload can arrive after the fragment is detached, and
        // getResources throws when the fragment is not attached.
        if (!isAdded()) {
            return;
        }

        Resources r = getResources();

        // Checking for arcade_score first keeps reload from inflating the table a second time.
        // Landscape and portrait host the table in different containers.
        if (rootView.findViewById(R.id.arcade_score) != null) {
            // The arcade table is already in place; only its values are refreshed below.
        } else if (activity.contextHelper.isLandscape()) {
            ViewGroup leaderboardsContentLayout = (ViewGroup) rootView.findViewById(R.id.leaderboards_content_arcade);
            layoutInflater.inflate(R.layout.fragment_leaderboard_arcade, leaderboardsContentLayout, true);
        } else {
            ViewGroup mainContentLayout = (ViewGroup) rootView.findViewById(R.id.main_content_layout);
            layoutInflater.inflate(R.layout.fragment_leaderboard_arcade, mainContentLayout, true);
        }

        // Arcade
        String labelText = String.format(r.getString(R.string.score), "");
        ((TextView) rootView.findViewById(R.id.arcade_score)).setText(Html.fromHtml(labelText));

        // The label was first set with an empty score, so a zero total shows no number. Only a
        // positive total replaces it with a bold value formatted for the locale; for example,
        // 12345 becomes "<b>12,345</b>" in an English locale.
        int score = ArcadeScores.getTotalScore();
        String formattedScore = NumberFormat.getNumberInstance(getResources().getConfiguration().locale).format(score);
        if (score > 0) {
            labelText = String.format(r.getString(R.string.score), StringUtils.concat("<b>", formattedScore, "</b>"));
            ((TextView) rootView.findViewById(R.id.arcade_score)).setText(Html.fromHtml(labelText));
        }

        rootView.findViewById(R.id.arcade_score_layout).setOnClickListener(new ActionClickListener(9, this));

        NavigationClickListener listener;
        // Drills 1 to 11 are looked up by name as drill1_score to drill11_score. Ids missing from
        // the layout are skipped. A zero score shows blank text, and each cell's listener gets the
        // drill number i.
        for (int i = 1; i <= 11; i++) {

            int drillScore = ArcadeScores.getDrillScore(i);

            formattedScore = NumberFormat.getNumberInstance(getResources().getConfiguration().locale).format(drillScore);

            View scoreLayout = rootView.findViewById(AppHelper.getResourceId("drill" + i + "_score", "id"));

            if (scoreLayout != null) {

                if (drillScore > 0) {
                    ((TextView) scoreLayout).setText(formattedScore);
                } else {
                    ((TextView) scoreLayout).setText("");
                }

                listener = new NavigationClickListener(this, i, 4);
                scoreLayout.setOnClickListener(listener);
            }
        }
    }

    /**
     * Same as showScores().
     */
    public final void reload() {
        showScores();
    }

    @Override
    public final String getShareText() {
        // String.valueOf leaves the total without locale grouping, unlike the on-screen label.
        return String.format(
                getResources().getString(R.string.share_arcade_score),
                String.valueOf(ArcadeScores.getTotalScore()));
    }
}
