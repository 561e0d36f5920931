/*
 * Builds the arcade leaderboard screen. It creates a coloured flexible header and loads a
 * background image chosen by orientation and smallest screen width. It then fills in the total
 * arcade score and one score per drill, and each entry opens an online leaderboard when tapped.
 * The header stays invisible until the image load succeeds or fails. getShareText reuses the same
 * total score.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.ArcadeDrill;
import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.R;

import java.text.NumberFormat;

public class LeaderboardsFragment extends FlexibleSpaceFragment {

    @Override
    public String getShareText() {
        // The total score is turned into a string before it is placed into the share template.
        return String.format(
                getResources().getString(R.string.share_arcade_score),
                "" + ArcadeDrill.getTotalScore()
        );
    }

    @Override
    public void onNavigateUp(){
        super.onNavigateUp();

        // Navigating up always returns to MainFragment.
        activity.showFragment(MainFragment.class, null, null);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = createColoredFlexibleView(
                R.layout.fragment_base_flexiblespace, R.layout.fragment_leaderboards, container,
                s1.c_2.m(activity, R.attr.App_ActionBarLeaderboardsColor)
        );

        setupFlexibleSpaceWithBackground("leaderboards");

        // Kept invisible until either image callback fires, so the header never appears without
        // its background attempt finishing.
        flexibleSpaceView.setVisibility(View.INVISIBLE);
        ImageLoader.Callback imageLoaderCallback = new ImageLoader.Callback() {
            @Override
            public void onSuccess() {
                flexibleSpaceView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                flexibleSpaceView.setVisibility(View.VISIBLE);
            }
        };
        // Example file names: landscape at 600dp or wider gives
        // "leaderboards_background_land_sw600dp.jpg", and a portrait phone gives
        // "leaderboards_background.jpg".
        String orientation = "";
        if ( activity.screen.isLandscape() )
            orientation = "_land";
        String extra = orientation;
        if ( activity.screen.getSmallestWidthDp() >= 600 )
            extra = orientation + "_sw600dp";
        ImageLoader.loadImage(
                "leaderboards_background" + extra + ".jpg",
                (ImageView)rootView.findViewById(R.id.fixed_background),
                imageLoaderCallback
        );

        // A negative scrollPosition falls back to the position stored on app for this class. With
        // an offset above zero, the scores are filled before the view is returned; otherwise the
        // work is posted to the root view's queue.
        int scrollY = scrollPosition;
        if (scrollY < 0)
            scrollY = app.getScrollPosition(getClass());
        if (scrollY > 0) {
            updateScores();
        } else {
            rootView.post(new Runnable() {
                public void run() {
                    updateScores();
                }
            });
        }

        return rootView;
    }

    public void updateScores() {
        // The whole body runs only when X() returns true.
        if (X()) {
            Resources resources = getResources();
            // The same arcade layout is attached to a different container, depending on
            // orientation.
            if (activity.screen.isLandscape()) {
                ViewGroup landscapeLeaderboardContent = (ViewGroup) rootView.findViewById(
                        R.id.leaderboards_content_arcade
                );
                layoutInflater.inflate(
                        R.layout.fragment_leaderboard_arcade, landscapeLeaderboardContent, true
                );
            } else {
                ViewGroup leaderboardContent = (ViewGroup) rootView.findViewById(
                        R.id.leaderboards_content
                );
                layoutInflater.inflate(
                        R.layout.fragment_leaderboard_arcade, leaderboardContent, true
                );
            }
            String packageName = activity.getApplicationContext().getPackageName();
            // Sets the label with an empty value first, so a zero total still shows the label
            // without a number.
            String score = String.format(resources.getString(R.string.score), "");
            ((TextView) rootView.findViewById(R.id.arcade_score)).setText(Html.fromHtml(score));
            int arcadeScore = ArcadeDrill.getTotalScore();
            // Formats the score with the configured locale's grouping, for example 12345 becomes
            // "12,345" in English. The bolded value is shown only when the total is above zero.
            score = NumberFormat.getNumberInstance(
                    getResources().getConfiguration().locale
            ).format(arcadeScore);
            if (arcadeScore > 0) {
                ((TextView) rootView.findViewById(R.id.arcade_score)).setText(
                        Html.fromHtml(
                                String.format(
                                        resources.getString(R.string.score), "<b>" + score + "</b>"
                                )
                        )
                );
            }
            rootView.findViewById(R.id.arcade_score_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showLeaderboard(getResources().getString(R.string.leaderboard_arcade));
                }
            });
            int i = 1;
            // Covers drill numbers 1 to drills.length inclusive. Views are found by name, such as
            // "drill3_score", and drills with no matching view are skipped.
            while (i <= ArcadeDrill.drills.length) {
                int drillScore = ArcadeDrill.getScore(i);
                score = NumberFormat.getNumberInstance(
                        getResources().getConfiguration().locale
                ).format(
                        drillScore
                );
                // A final copy, so each listener keeps its own drill number.
                final int drillNumber = i;
                View drillScoreView = rootView.findViewById(
                        resources.getIdentifier(
                                "drill" + drillNumber + "_score", "id", packageName
                        )
                );
                if (drillScoreView != null) {
                    // A score of zero or below shows as blank.
                    if (drillScore > 0) {
                        ((TextView) drillScoreView).setText(score);
                    } else {
                        ((TextView) drillScoreView).setText("");
                    }
                    drillScoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks up the leaderboard id by resource name, for example
                            // "leaderboard_arcade_3" for drill 3.
                            activity.showLeaderboard(
                                    getResources().getString(
                                            getResources().getIdentifier(
                                                    "leaderboard_arcade_" + drillNumber, "string",
                                                    packageName
                                            )
                                    )
                            );
                        }
                    });
                }
                i++;
            }
        }
    }

}
