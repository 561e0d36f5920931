/*
 * Runnable that calls FlexibleSpaceFragment.restoreScroll on its fragment field.
 */
package com.zalberio.completerhythmtrainer.fragments;

class FlexibleSpaceFragment$7 implements Runnable {
    public FlexibleSpaceFragment fragment;

    @Override
    public void run() {
        FlexibleSpaceFragment.restoreScroll(fragment);
    }
}
