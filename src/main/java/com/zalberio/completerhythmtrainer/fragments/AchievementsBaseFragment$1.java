/*
 * Dialog callback that sends the owning achievements fragment back to the main screen unless that
 * fragment is refreshing.
 */
package com.zalberio.completerhythmtrainer.fragments;

class AchievementsBaseFragment$1 implements f1.g_2.f_2 {

  public final AchievementsBaseFragment fragment;

  public AchievementsBaseFragment$1(AchievementsBaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void a(f1.g_2 dialog, f1.b_2 action) {
    if(!fragment.refreshing) {
      fragment.navigateToMain();
    }
  }
}
