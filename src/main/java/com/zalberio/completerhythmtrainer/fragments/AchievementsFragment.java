/*
 * Loads the signed-in account's achievements through a client built from the account session and
 * shows them as cards, either in one list or split over a left and a right column. A posted
 * Runnable checks the session, requests the list and attaches a listener. The listener counts
 * unlocked entries and maps each achievement id to a fixed display slot. It then either inflates
 * fresh cards or, when the card count already matches, rewrites the existing card views in place.
 * Card containers, per-slot maps and column references are base-fragment fields kept between
 * calls, so whether a load rebuilds or updates depends on what the previous load left behind.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.AchievementUtils;
import com.zalberio.completerhythmtrainer.AlertDialogListener;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.Executor;

import p4.n0_2;

/**
 * Fills the card lists prepared by the base fragment; the only entry point here is
 * loadAchievements, which may run repeatedly over the same views.
 */
public class AchievementsFragment extends AchievementsBaseFragment {

    @Override
    public void loadAchievements(final boolean forceReload) {
        // The work is posted to the handler, so the sign-in check runs when the Runnable executes
        // rather than when loadAchievements is called; being signed out then ends the call
        // silently, with no alert and no change to the loading state.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (activity.accountSession == null || !activity.accountSession.isSignedIn()) {
                    return;
                }

                // A new client is made on every load from the activity and the session id; nothing
                // is cached between calls.
                final c4.a_2 achievementsClient = c4.f_2.a(activity, activity.accountSession.getId());

                // forceReload is passed unchanged into the n0_2 built here; whether cached data
                // may be reused is decided outside this method.
                x4.e_2<c4.b_2<d4.b_2>> achievementsTask = ((p4.o_2) achievementsClient).c(0, p4.f_2.a(new n0_2(forceReload, 0)));

                x4.b_2<c4.b_2<d4.b_2>> listener = new x4.b_2<c4.b_2<d4.b_2>>() {

                    @Override
                    public void a(x4.e_2<c4.b_2<d4.b_2>> task) {
                        // task.l() chooses between the success branch, which reads task.i().a, and
                        // the error branch that shows an alert.
                        if(task.l()) {
                            final d4.b_2 achievementList = task.i().a;

                            // The result arrives asynchronously and may come after the fragment is
                            // detached; getResources() and the views below need an attached
                            // fragment, so all UI work is skipped then, though the buffer is still
                            // released at the end.
                            if(AchievementsFragment.this.isAdded()) {
                                int achievementListCount = achievementList.getCount();
                                // cardLayouts gains exactly one entry per inflated card, so its
                                // size equals the count of the last full build; on a first load it
                                // is empty and a list of 25 forces a rebuild, while a later load
                                // of the same 25 only rewrites the existing cards.
                                boolean updateLayoutOnly = cardLayouts.size() == achievementListCount;

                                refreshing = true;

                                // Rebuild the card lists from scratch when the number of achievements changed
                                if(!updateLayoutOnly) {
                                    // A non-null left column means the two-column layout is in use
                                    // and both columns must be emptied; otherwise only the single
                                    // list is.
                                    if(listOfCardsLeft != null) {
                                        listOfCardsLeft.removeAllViews();
                                        listOfCardsRight.removeAllViews();
                                    }
                                    else {
                                        listOfCards.removeAllViews();
                                    }
                                }

                                // listOfCards is reset to the left column before placement because
                                // the previous pass left it pointing at the right column.
                                if(listOfCardsLeft != null) {
                                    listOfCards = listOfCardsLeft;
                                }

                                // The per-slot maps and card list are cleared only together with
                                // the views, so slot keys keep matching child positions on an
                                // in-place update.
                                if(!updateLayoutOnly) {
                                    cardLayouts.clear();
                                    loadedImages.clear();
                                    imageFileNames.clear();
                                    unlockedFlags.clear();
                                    recycledImageViews.clear();
                                }

                                // Map each achievement to its fixed display position
                                final Resources res = getResources();
                                // totalCount and unlockedCount are fields, so the title and later
                                // layout code see this load's numbers.
                                totalCount = achievementListCount;
                                unlockedCount = 0;
                                // order maps a display slot to a position in the returned list;
                                // for example, if the practice achievement comes back third,
                                // order[8] becomes 2.
                                int[] order = new int[totalCount];
                                int index = 0;
                                for (r3.c_2<d4.a_2> it = new r3.c_2<d4.a_2>(achievementList); it.hasNext();) {
                                    d4.a_2 achievement = it.next();
                                    // State 0 is unlocked, type 1 is incremental
                                    if(achievement.getState() == 0 ||
                                            (achievement.z0() == 1 &&
                                                    achievement.l0() >= achievement.d0())) {
                                        // The same unlock test is repeated for each card below, so
                                        // an entry whose progress has reached its goal counts as
                                        // unlocked even if getState() is not 0.
                                        unlockedCount++;
                                    }
                                    String achievementId = achievement.E();
                                    if(achievementId.equals(res.getString(R.string.achievement_every_journey_has_a_beginning))) {
                                        order[0] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_acrobat_reader))) {
                                        order[1] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_town_scribe))) {
                                        order[2] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_i_hear_voices))) {
                                        order[3] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_swiss_clock))) {
                                        order[4] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_lucky_luke))) {
                                        order[5] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_every_chapter_has_an_ending))) {
                                        order[6] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_perfection_is_of_this_world))) {
                                        order[7] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_practice))) {
                                        order[8] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_additional_practice))) {
                                        order[9] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_further_practice))) {
                                        order[10] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_and_even_further_practice))) {
                                        order[11] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_makes_perfect))) {
                                        order[12] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_this_is_not_luck))) {
                                        order[13] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_two_headed_coin))) {
                                        order[14] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_level_1_master))) {
                                        order[15] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_too_easy))) {
                                        order[16] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_level_2_master))) {
                                        order[17] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_got_something_harder))) {
                                        order[18] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_level_3_master))) {
                                        order[19] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_nope_that_was_still_easy))) {
                                        order[20] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_level_4_master))) {
                                        order[21] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_where_is_the_challenge))) {
                                        order[22] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_rhythm_apprentice))) {
                                        order[23] = index;
                                    }
                                    else if(achievementId.equals(res.getString(R.string.achievement_rhythm_master))) {
                                        order[24] = index;
                                    }
                                    // index advances for every entry, matched or not, so it always
                                    // equals the entry's position in the returned list.
                                    index++;
                                }

                                // The progression string gets only the unlocked count; the total
                                // is not formatted in.
                                setTitleText(String.format(getResources().getString(R.string.achievements_progression), unlockedCount));

                                for(int i = 0; i < totalCount; i++) {
                                    // The entry is built from the list's j and the position in
                                    // order[i], so this loop walks display slots in fixed order
                                    // rather than list order.
                                    d4.d_2 achievement = new d4.d_2(achievementList.j, order[i]);

                                    String achievementId = achievement.E(); 
                                    Resources resources = activity.getResources(); 
                                    // The display name comes from the string resource named
                                    // "achievement_id_" plus the id in this package; if no such
                                    // resource exists, getIdentifier returns 0 and getString
                                    // throws Resources.NotFoundException.
                                    String achievementName = resources.getString(resources.getIdentifier("achievement_id_" + achievementId, "string", App.instance.getApplicationContext().getPackageName()));

                                    if(achievement.getState() != 0 &&
                                            achievement.z0() == 1 &&
                                            achievement.l0() >= achievement.d0()) {
                                        // If any of the local progression achievements has reached the goal
                                        // but it hasn't been set to unlocked, do it now.
                                        AchievementUtils.setAchievementSteps(achievement.E(), achievement.d0());
                                    }
                                    // Switches to the right column at the midpoint rounded up;
                                    // with 25 cards (25+1)/2 is 13, so slots 0 to 12 go left and
                                    // 13 to 24 go right. The field keeps pointing at the right
                                    // column after the loop.
                                    if(listOfCardsRight != null && i == (totalCount+1)/2) {
                                        listOfCards = listOfCardsRight;
                                    }

                                    // progress stays -1 for unlocked entries and for those where
                                    // z0() is not 1, and -1 suppresses the percentage ring below.
                                    int progress = -1;
                                    if(achievement.getState() != 0 && achievement.z0() == 1) { 
                                        // Integer arithmetic truncates: l0() of 7 and d0() of 10
                                        // gives 70, and 2 of 3 gives 66.
                                        progress = 100*achievement.l0()/achievement.d0();
                                    }
                                    if(updateLayoutOnly) {
                                        int absoluteIndex = i;
                                        if(listOfCards == listOfCardsRight) {
                                            // Right-column children are indexed from zero, so the
                                            // slot is shifted by the left column's size; with 13
                                            // cards on the left, slot 13 is child 0 on the right.
                                            absoluteIndex -= listOfCardsLeft.getChildCount();
                                        }
                                        View achievementCardView = listOfCards.getChildAt(absoluteIndex);

                                        // Title and description resource ids are looked up from
                                        // the display name each time, so an update also refreshes
                                        // text in the current locale.
                                        int titleId = AchievementUtils.getTitleResId(achievementName, activity);
                                        int descId = AchievementUtils.getDescriptionResId(achievementName, activity);

                                        boolean unlocked = achievement.getState() == 0 ||
                                                (achievement.z0() == 1 && achievement.l0() >= achievement.d0());

                                        long unlockedAt = achievement.C1();

                                        TextView cardTitle = (TextView) achievementCardView.findViewById(R.id.card_title);
                                        cardTitle.setText(titleId);

                                        TextView cardText = (TextView) achievementCardView.findViewById(R.id.card_text);
                                        cardText.setText(descId);

                                        // Only the unlocked flag is refreshed on update; the image
                                        // file name stored at build time is kept.
                                        unlockedFlags.put(i, unlocked);

                                        // Cards with no timestamp above zero show lockedText.
                                        // Otherwise the date is formatted in medium style for
                                        // settings.locale and placed into unlockedDateFormat if
                                        // unlocked, or updatedDateFormat if not.
                                        String lockedCardTimestamp = lockedText;
                                        if(unlockedAt > 0) {
                                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, settings.locale);
                                            String unlockedAtDate = dateFormat.format(new Date(unlockedAt));
                                            lockedCardTimestamp = unlocked ? String.format(unlockedDateFormat, unlockedAtDate) : String.format(updatedDateFormat, unlockedAtDate);
                                        }
                                        TextView cardDate = (TextView) achievementCardView.findViewById(R.id.card_achievement_date);
                                        cardDate.setText(lockedCardTimestamp);

                                        RelativeLayout circleLayout = (RelativeLayout) achievementCardView.findViewById(R.id.card_circle_layout);

                                        // A ring left by an earlier pass is the circle layout's
                                        // last child. It is removed and the percentage text hidden
                                        // first, so refreshes don't stack rings and a newly
                                        // unlocked card loses its ring.
                                        View oldProgressView = circleLayout.getChildAt(circleLayout.getChildCount()-1);
                                        if(oldProgressView instanceof t1.a_2) {
                                            circleLayout.removeViewAt(circleLayout.getChildCount()-1);
                                            achievementCardView.findViewById(R.id.card_circle_text).setVisibility(View.INVISIBLE);
                                        }

                                        // The ring and percentage are shown only for locked
                                        // entries with a computed progress, using the same test as
                                        // a fresh build.
                                        if(!unlocked && progress >= 0) {
                                            TextView circleText = (TextView) achievementCardView.findViewById(R.id.card_circle_text);
                                            circleText.setVisibility(View.VISIBLE);
                                            circleText.setText(progress + "%");

                                            // The arc starts at -90 and spans progress*360/100; 70
                                            // percent gives 252, and integer division truncates.
                                            View pv = new t1.a_2(activity, arcStrokeWidth, arcColor, -90, progress*360/100, true);
                                            // Sized to iconSize square and centered, so the ring
                                            // sits over the card's circle area.
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            pv.setLayoutParams(lp);
                                            circleLayout.addView(pv);
                                        }
                                    }
                                    else {
                                        int titleId = AchievementUtils.getTitleResId(achievementName, activity); 
                                        int descId = AchievementUtils.getDescriptionResId(achievementName, activity); 
                                        // Only the file name is recorded per slot here; no image
                                        // is loaded in this method.
                                        String fileName = achievementName + ".png"; 


                                        boolean unlocked = achievement.getState() == 0 || (achievement.z0() == 1 && achievement.l0() >= achievement.d0()); 

                                        long unlockedAt = achievement.C1();

                                        // Inflated without attaching so the card's contents can be
                                        // filled first; it is added to the current column at the
                                        // end of this branch.
                                        View achievementCardView = inflater.inflate(R.layout.card_achievement, listOfCards, false);

                                        TextView cardTitle = (TextView) achievementCardView.findViewById(R.id.card_title);
                                        cardTitle.setText(titleId);

                                        TextView cardText = (TextView) achievementCardView.findViewById(R.id.card_text);
                                        cardText.setText(descId);

                                        LinearLayout achievementContainer = (LinearLayout) achievementCardView.findViewById(R.id.card_achievement_container);

                                        // Adding the container here is what makes
                                        // cardLayouts.size() match the achievement count on the
                                        // next load.
                                        cardLayouts.add(achievementContainer);

                                        // Both maps are keyed by display slot i, not by list
                                        // position, matching the child order of the columns.
                                        imageFileNames.put(i, fileName);
                                        unlockedFlags.put(i, unlocked);

                                        String lockedCardTimestamp = lockedText;
                                        if(unlockedAt > 0) {
                                            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, settings.locale);
                                            String unlockedAtDate = dateFormat.format(new Date(unlockedAt));
                                            lockedCardTimestamp = unlocked ? String.format(unlockedDateFormat, unlockedAtDate) : String.format(updatedDateFormat, unlockedAtDate);
                                        }
                                        TextView cardDate = (TextView) achievementCardView.findViewById(R.id.card_achievement_date);
                                        cardDate.setText(lockedCardTimestamp);

                                        if(!unlocked && progress >= 0) {
                                            TextView circleText = (TextView) achievementCardView.findViewById(R.id.card_circle_text);
                                            circleText.setVisibility(View.VISIBLE);
                                            circleText.setText(progress + "%");

                                            View pv = new t1.a_2(activity, arcStrokeWidth, arcColor, -90, progress*360/100, true);
                                            RelativeLayout circleLayout = (RelativeLayout) achievementCardView.findViewById(R.id.card_circle_layout);
                                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                            pv.setLayoutParams(lp);
                                            circleLayout.addView(pv);
                                        }
                                        // Cards are appended in slot order, which is what the
                                        // child-index arithmetic of the update path relies on.
                                        listOfCards.addView(achievementCardView);
                                    }
                                }

                                // Update layout
                                updateLayout();

                                // The loading state ends only after the layout update; the same
                                // call is made on the error path, but only while the fragment is
                                // added.
                                activity.setLoading(false, 0, true);
                            }

                            // Release the achievement buffer
                            if(achievementList != null) {
                                // The release comes after the loop because each card reads its
                                // entry from the list's j; it also runs when the fragment was not
                                // added.
                                achievementList.c();
                            }
                        }
                        else {
                            // On failure nothing is cleared, so cards from an earlier successful
                            // load stay visible beneath the alert.
                            if(AchievementsFragment.this.isAdded()) {
                                activity.setLoading(false, 0, true);

                                // Every dialog callback is empty, so any button or cancelling only
                                // closes the alert; no retry is started here.
                                AppUtils.showAlert(activity, R.string.achievements_error_title, R.string.achievements_error_text, 0, false, new AlertDialogListener() {

                                    @Override
                                    public void onAlertDialogNeutralButton() {}

                                    @Override public void onAlertDialogPositiveButton() {}
                                    @Override public void onAlertDialogNegativeButton() {}
                                    @Override public void onAlertDialogLeftButton(boolean checked) {}
                                    @Override public void onAlertDialogRightButton(boolean checked) {}
                                    @Override public void onAlertDialogCancelled() {}
                                });
                            }
                        }
                    }
                };

                // Register the listener on the main thread executor
                com.google.android.gms.tasks.j_2 taskImpl = (com.google.android.gms.tasks.j_2) achievementsTask;
                // The listener is wrapped with this executor and handed to the task's b, then r()
                // is called on the task; the listener body above runs through this executor.
                Executor executor = x4.g_2.a;
                taskImpl.b.a(new com.google.android.gms.tasks.f_2<>(executor, listener));
                taskImpl.r();
            }
        });
    }
}
