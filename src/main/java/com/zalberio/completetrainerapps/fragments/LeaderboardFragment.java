package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleScore;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import unnamed.ActionRunnable;
import unnamed.ArcadeKey;
import unnamed.ErrorReporter;
import unnamed.NavigationManager;
import unnamed.ResourceUtils;
import unnamed.StringUtils;
import unnamed.UserSession;

/**
 * The ranking overlay that Destination.LEADERBOARD opens (CRTActivity.submitLeaderboardScore).
 * Its arguments name the leaderboard as a path of four nodes and a scoring version: node0 5 is the
 * arcade, node1 the arcade drill number, 0 for the total of all arcade drills. It shows the title
 * of that leaderboard, the player's own best score kept on this device and the ranking answered by
 * the app's server, with a reload button that asks again.
 */
public class LeaderboardFragment extends FullScreenDialogFragment {

    public int node0, node1, node2, node3;
    public int scoringVersion;

    /**
     * Asks for the ranking again. It is disabled while a load runs and enabled again by
     * ActionRunnable kind 27, posted to the main thread when the load ends.
     */
    public View reloadButton;
    public TextView messageView;
    /**
     * The ranked rows are added here, below its header row.
     */
    public ViewGroup scoresLayout;

    /**
     * The last ranking loaded, best first, or null before one has arrived. Saved as
     * "loadedScores".
     */
    public ArrayList<CustomProgramSimpleScore> loadedScores;
    public boolean loading;

    @Override
    public View createOverlayView(ViewGroup parent) {
        View content = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_custom_program_leaderboard_2cols, parent, false);
        // The header picture of the flexible space screens has no place in a full screen dialog,
        // which has its own background.
        content.findViewById(R.id.fixed_background).setVisibility(View.GONE);
        // Its dark texts sit on a light card, as the sign-in and account overlays show theirs.
        content.setBackgroundColor(ResourceUtils.getThemeColor(android.R.attr.colorBackground, parent.getContext()));

        // The rows scroll below the row of the close and reload buttons.
        ScrollView scrollView = new ScrollView(parent.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = Math.round(48 * parent.getResources().getDisplayMetrics().density);
        scrollView.setLayoutParams(params);
        scrollView.addView(content);
        return scrollView;
    }

    @Override
    public void onContentCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            ErrorReporter.report(new IllegalStateException("LeaderboardFragment called without args"));
            NavigationManager.getInstance().goBackOne(fragmentId);
            return;
        }
        node0 = args.getInt("node0");
        node1 = args.getInt("node1");
        node2 = args.getInt("node2");
        node3 = args.getInt("node3");
        scoringVersion = args.getInt("scoringVersion", 1);

        scoresLayout = (ViewGroup) rootView.findViewById(R.id.leaderboard_array_layout_content);
        messageView = (TextView) rootView.findViewById(R.id.leaderboard_subtitle);

        // Drill 0 is the total of all arcade drills.
        ((TextView) rootView.findViewById(R.id.leaderboard_title)).setText(node1 > 0 ?
                String.format(getResources().getString(R.string.arcade_drill_number), node1) :
                getResources().getString(R.string.arcade_mode_title));

        // The reload button sits in the top corner opposite the close button.
        int buttonSize = Math.round(48 * getResources().getDisplayMetrics().density);
        ImageButton button = new ImageButton(activity);
        button.setImageResource(R.drawable.ic_refresh);
        button.setBackground(null);
        button.setContentDescription(getResources().getString(R.string.dialog_retry));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadScores();
            }
        });
        mainContentLayout.addView(button,
                new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.START));
        reloadButton = button;

        showOwnScore();

        if (savedInstanceState != null) {
            try {
                // A saved value of the wrong type counts as not saved.
                loadedScores = (ArrayList<CustomProgramSimpleScore>) savedInstanceState.getSerializable("loadedScores");
            } catch (ClassCastException e) {
                loadedScores = null;
            }
        }
        if (loadedScores != null) {
            showScores();
        } else {
            loadScores();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (loadedScores != null) {
            outState.putSerializable("loadedScores", loadedScores);
        }
    }

    /**
     * Shows the player's best score of this leaderboard as kept on this device, in bold, or the
     * bare label when there is none yet.
     */
    public final void showOwnScore() {
        int score = node1 > 0 ? ArcadeKey.getScore(node1) : ArcadeKey.getTotalScore();
        String formattedScore = score > 0 ?
                StringUtils.concat("<b>", NumberFormat.getNumberInstance(getResources().getConfiguration().locale).format(score), "</b>") :
                "";
        messageView.setText(Html.fromHtml(String.format(getResources().getString(R.string.score), formattedScore)));
    }

    /**
     * Loads the ranking; a load already running is not started again.
     */
    public final void loadScores() {
        if (loading) {
            return;
        }
        loading = true;
        reloadButton.setEnabled(false);
        messageView.setText(R.string.scores_loading);

        // The ranking comes from the app's server, sent the player's best score of this
        // leaderboard, which the server records for a signed-in player (uid 0 only reads).
        final UserSession session = app.getSessionState();
        final APIUser user = session.user;
        final int score = node1 > 0 ? ArcadeKey.getScore(node1) : ArcadeKey.getTotalScore();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<API.Envelope<List<CustomProgramSimpleScore>>> response = session.api.getLeaderboard(
                            node0, node1, node2, node3, scoringVersion, score,
                            user != null ? user.getUID() : 0, user != null ? user.getSecret() : null).execute();
                    if (response.isSuccessful() && response.body() != null && response.body().status == 0) {
                        onScoresLoaded(response.body().data != null ? response.body().data
                                : new ArrayList<CustomProgramSimpleScore>());
                        return;
                    }
                } catch (IOException e) {
                    // told below as a failed load
                }
                onScoresError();
            }
        }).start();
    }

    /**
     * Called with the ranking, best first, when a load ends; any thread.
     */
    public final void onScoresLoaded(final List<CustomProgramSimpleScore> scores) {
        App.postToMain(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (isAdded()) {
                    loadedScores = new ArrayList<CustomProgramSimpleScore>(scores);
                    showOwnScore();
                    showScores();
                }
            }
        });
        App.postToMain(new ActionRunnable(27, this));
    }

    /**
     * Called when a load fails; any thread. The ranking shown before stays.
     */
    public final void onScoresError() {
        App.postToMain(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (isAdded()) {
                    messageView.setText(R.string.error_scores);
                }
            }
        });
        App.postToMain(new ActionRunnable(27, this));
    }

    /**
     * Fills the rows from loadedScores, numbered from 1. The signed-in player's row is bold.
     */
    public final void showScores() {
        if (!isAdded() || loadedScores == null) {
            return;
        }
        // Child 0 is the header row.
        while (scoresLayout.getChildCount() > 1) {
            scoresLayout.removeViewAt(1);
        }
        UserSession session = app.getSessionState();
        int ownUid = session.user != null ? session.user.getUID() : -1;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(getResources().getConfiguration().locale);
        for (int i = 0; i < loadedScores.size(); i++) {
            CustomProgramSimpleScore score = loadedScores.get(i);
            View row = layoutInflater.inflate(R.layout.item_custom_program_leaderboard_array_2cols, scoresLayout, false);
            TextView nameView = (TextView) row.findViewById(R.id.name);
            TextView scoreView = (TextView) row.findViewById(R.id.score);
            nameView.setText(StringUtils.concat(String.valueOf(i + 1), ". ", score.userName));
            scoreView.setText(numberFormat.format(score.score));
            if (score.userUID == ownUid) {
                nameView.setTypeface(nameView.getTypeface(), android.graphics.Typeface.BOLD);
                scoreView.setTypeface(scoreView.getTypeface(), android.graphics.Typeface.BOLD);
            }
            scoresLayout.addView(row);
        }
    }
}
