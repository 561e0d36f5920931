/*
 * On a long click, builds a fixed results bundle and asks the fragment's activity to show
 * DrillResultsFragment with it. The bundle describes a five-star, twelve-of-twelve run scoring
 * 7140 with a 2340 time bonus, flagged as a new high score over a previous 7000. It returns true
 * so the long click is consumed.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.View;

// Opens the drill results screen filled with sample values
class DrillResultsLongClickListener implements View.OnLongClickListener {

    /**
     * Must be assigned by whoever creates the listener before a long click arrives, since
     * onLongClick dereferences it and its activity without a check.
     */
    public MainFragment fragment;

    @Override
    public boolean onLongClick(View v) {

        Bundle args = new Bundle();
        args.putInt("drillNumber", 10102);
        args.putInt("stars", 5);
        args.putInt("timeBonus", 234 * 10);
        args.putInt("score", 714 * 10);
        args.putInt("numberOfQuestions", 12);
        args.putInt("numberOfCorrectQuestions", 12);
        args.putInt("averageResponseTime", 33);
        args.putInt("minimumResponseTime", 33);
        args.putInt("maximumResponseTime", 33);
        args.putBoolean("highScore", true);
        args.putBoolean("equalScore", false);
        args.putBoolean("firstTimeCompleted", false);
        args.putInt("previousScore", 700 * 10);
        args.putInt("previousScoreNumberOfStars", 5);
        fragment.activity.showFragment(
                DrillResultsFragment.class,
                args,
                null
        );

        return true;
    }

}
