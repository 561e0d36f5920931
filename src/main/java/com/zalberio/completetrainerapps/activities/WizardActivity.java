/*
 * Runs a multi-page wizard in a ViewPager2. Its pages come from a Wizard built from the wizardIDs
 * and drillNumber intent extras, and the activity finishes at once if that fails or yields no
 * pages. selectPage ties the screen together: it deselects the old page's fragment, posts a task
 * for the new page, updates the indicator circles and switches between the skip/next pair and the
 * done button. currentPage and selectedFlags survive recreation through onSaveInstanceState.
 * finishWizard closes with a fade and notifies the fragment of the app's current activity.
 */
package com.zalberio.completetrainerapps.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager2.widget.ViewPager2;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.WizardFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BackPressedCallback;
import unnamed.Constants;
import unnamed.DeferredTask;
import unnamed.ErrorReporter;
import unnamed.PageChangeCallback;
import unnamed.ViewLayoutHelper;
import unnamed.ViewModelInitializers;
import unnamed.Wizard;
import unnamed.WizardButtonListener;
import unnamed.WizardPage;
import unnamed.WizardPagerAdapter;
import unnamed.WizardBackHandler;

public class WizardActivity extends AppCompatActivity {
    public WizardBackHandler backHandler;
    public Wizard wizard;
    public ViewPager2 viewPager;
    /**
     * Holds one slot per page, each either null or a WeakReference to that page's WizardFragment.
     * The slots are indexed from 0, like currentPage.
     */
    public ArrayList fragmentRefs;
    public int currentPage;
    /**
     * Holds one Boolean per page, all false on a fresh start. It is saved and restored under the
     * key onSelectedCalled.
     */
    public ArrayList selectedFlags;
    public ViewGroup rootLayout;
    public LinearLayout circlesLayout;
    public Button skipButton;
    public Button doneButton;
    public Button nextButton;
    public ViewGroup illustrationLayout;
    public View cloud1View;
    public View cloud2View;
    public View cloud3View;
    public View haloView;
    /**
     * Wizard pages are fetched through getPage with 1-based indices, so this starts at 1.
     * lastPageIndex ends at the page count.
     */
    public int firstPageIndex;
    public int lastPageIndex;
    /**
     * These sizes are computed once in onCreate by computeIllustrationSize. The cloud values come
     * out negative or zero, and the halo value positive or zero.
     */
    public float cloud1Scale;
    public float cloud2Scale;
    public float cloud3Scale;
    public float haloScale;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(App.instance.overrideConfigurationLocale(overrideConfiguration));
    }

    /**
     * onCreate calls this before fragmentRefs exists. That works because in those cases either
     * wizard is null or its page count is at most 0, so the fragmentRefs lookup is skipped.
     */
    public final void finishWizard() {
        if (wizard != null) {
            if (currentPage < wizard.getPageCount()) {
                WeakReference singleReference = (WeakReference) fragmentRefs.get(currentPage);
                if (singleReference != null) {
                    ((WizardFragment) singleReference.get()).onDeselected();
                }
            }
        }

        finish();

        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        // The fragment shown by the app's current activity is told that the wizard closed, after
        // this activity has started finishing.
        CRTActivity activity = App.instance.currentActivity;
        if (activity != null) {
            String tag = Constants.TAG;
            BaseFragment fragment = activity.currentFragment;
            if (fragment != null) {
                fragment.onWizardClosed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String tag = Constants.TAG;

        if (App.instance.isDarkMode()) {
            this.setTheme(R.style.Theme_App_Dark_Wizard);
        } else {
            this.setTheme(R.style.Theme_App_Wizard);
        }

        super.onCreate(savedInstanceState);

        backHandler = new WizardBackHandler(this);

        getOnBackPressedDispatcher().addCallback(
            this,
            new BackPressedCallback(3, this)
        );

        Intent intent = getIntent();
        ArrayList<String> wizardIds = intent.getStringArrayListExtra("wizardIDs");
        int drillNumber = intent.getIntExtra("drillNumber", 0);
        // An exception while building the wizard is reported and leaves wizard null. The next
        // check then finishes the activity.
        if (wizardIds != null && !wizardIds.isEmpty()) {
            try {
                wizard = new Wizard(this, wizardIds, drillNumber);
            } catch (Exception e) {
                ErrorReporter.report(new IllegalStateException("Failed to recreate wizard from IDs", e));
            }
        }

        if (wizard == null) {
            ErrorReporter.report(new IllegalStateException("Wizard is null and could not be recreated"));
            finishWizard();
            return;
        } else if (wizard.getPageCount() <= 0) {
            ErrorReporter.report(new IllegalStateException("Wizard has corrupted state or no pages"));
            finishWizard();
            return;
        }

        // Filling every slot with null lets fragmentRefs.get work for any page index before
        // fragments are stored.
        fragmentRefs = new ArrayList(wizard.getPageCount());
        for (int ref = 0; ref < wizard.getPageCount(); ++ref) {
            fragmentRefs.add(null);
        }

        setContentView(R.layout.activity_wizard);
        ViewLayoutHelper.setUpActivity(this, true);

        rootLayout = findViewById(R.id.wizard_root_layout);
        ViewLayoutHelper.applyInsets(rootLayout, "RootLayout", true, true, true, true);
        illustrationLayout = (ViewGroup)rootLayout.findViewById(R.id.wizard_illustration_layout);
        cloud1View = illustrationLayout.findViewById(R.id.wizard_illustration_cloud1);
        cloud2View = illustrationLayout.findViewById(R.id.wizard_illustration_cloud2);
        cloud3View = illustrationLayout.findViewById(R.id.wizard_illustration_cloud3);
        haloView = illustrationLayout.findViewById(R.id.wizard_illustration_halo);

        viewPager = findViewById(R.id.pager);

        WizardPagerAdapter pagerAdapter = new WizardPagerAdapter(this, this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setPageTransformer(new ViewModelInitializers(
                22,
                this
                ));

        // registers the page change callback on the pager
        ViewPager2 pager = viewPager;
        PageChangeCallback pageChangeCallback = new PageChangeCallback(2, this);
        pager.registerOnPageChangeCallback(pageChangeCallback);

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new WizardButtonListener(this, 0));

        skipButton = findViewById(R.id.skip);
        skipButton.setOnClickListener(new WizardButtonListener(this, 1));

        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(new WizardButtonListener(this, 2));

        // With one page, selectPage on page 0 treats it as the last page, so only the done button
        // is visible and it is centred.
        if (wizard.getPageCount() == 1) {
            // center the done button horizontally
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout)rootLayout);
            Integer doneId = R.id.done;
            // Both sides are attached to the parent (1 is left, 2 is right).
            constraintSet.connect(doneId, 1, ConstraintSet.PARENT_ID, 1);
            constraintSet.connect(doneId, 2, ConstraintSet.PARENT_ID, 2);
            ConstraintSet.Constraint doneConstraint = constraintSet.getConstraint(doneId);
            if (doneConstraint != null) {
                doneConstraint.layout.horizontalBias = 0.5F;
            }
            constraintSet.applyTo((ConstraintLayout)rootLayout);
        }

        circlesLayout = findViewById(R.id.circles);
        // Circles exist only for more than one page. selectPage checks the same condition before
        // reading circlesLayout's children.
        if (wizard.getPageCount() > 1) {
            int size = getResources().getDimensionPixelSize(R.dimen.wizard_circle_size);
            int margins = getResources().getDimensionPixelSize(R.dimen.wizard_circle_margin);
            for (int i = 0; i < wizard.getPageCount(); ++i) {
                ImageView circle = (ImageView) getLayoutInflater().inflate(R.layout.wizard_circle, circlesLayout, false);
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                layoutParams.setMargins(margins, margins, margins, margins);
                circle.setLayoutParams(layoutParams);
                circlesLayout.addView(circle);
            }
        }

        firstPageIndex = 1;
        if (1 <= wizard.getPageCount()) {
            // fails if the first page is missing
            wizard.getPage(1).getClass();
        }
        int first = firstPageIndex;
        if (first > 1) {
            firstPageIndex = first - 1;
        }

        lastPageIndex = wizard.getPageCount();
        int pageCount = wizard.getPageCount();
        if (pageCount >= 1) {
            // fails if the last page is missing
            wizard.getPage(pageCount).getClass();
        }
        if (lastPageIndex < wizard.getPageCount()) {
            ++lastPageIndex;
        }

        int screenWidth = getResources().getDimensionPixelSize(R.dimen.wizard_illustration_width);
        // With firstPageIndex at 1 and lastPageIndex at the page count, illustrationsCount equals
        // the page count; for example, 4 pages give 4.
        int illustrationsCount = lastPageIndex - firstPageIndex + 1;
        cloud1Scale = (float)computeIllustrationSize(screenWidth, illustrationsCount, 0.01F, 0.002F, -1);
        cloud2Scale = (float)computeIllustrationSize(screenWidth, illustrationsCount, 0.024F, 0.006F, -1);
        cloud3Scale = (float)computeIllustrationSize(screenWidth, illustrationsCount, 0.05F, 0.01F, -1);
        haloScale = (float)computeIllustrationSize(screenWidth, illustrationsCount, 0.025F, 0.005F, 1);

        // setCurrentItem moves the pager back to the saved page. If the bundle lacks
        // onSelectedCalled, getSerializable returns null and selectedFlags stays null.
        if (savedInstanceState != null) { // reload previous state
            String stateTag = Constants.TAG;

            currentPage = savedInstanceState.getInt("currentPageIndex", 0);
            selectedFlags = (ArrayList) savedInstanceState.getSerializable("onSelectedCalled");
            viewPager.setCurrentItem(currentPage);
        } else { // initialize the state, page 0
            selectedFlags = new ArrayList(wizard.getPageCount());
            for (int i = 0; i < wizard.getPageCount(); ++i) {
                selectedFlags.add(false);
            }

            currentPage = 0;
        }

        // On this first call currentPage already equals pageIndex, so no deselect is sent.
        selectPage(currentPage);
    }

    /**
     * Takes the smaller of two values: the large fraction of the width shared among the
     * illustrations, and the small fraction of the width times their count. The result is
     * multiplied by maxAlpha, which the callers pass as -1 or 1. Example: width 1000, 4
     * illustrations, fractions 0.01 and 0.002 give round(2.5)=3 and 2*4=8; the minimum 3 times -1
     * gives -3.
     */
    public static int computeIllustrationSize(int screenWidth, int illustrationsCount, float screenWidthLarge, float screenWidthSmall, int maxAlpha) {
        float width = (float)screenWidth;
        int largeSize = Math.round(screenWidthLarge * width / illustrationsCount);
        return Math.min(Math.round(screenWidthSmall * width) * illustrationsCount, largeSize) * maxAlpha;
    }

    @Override
    public final void onStart() {
        String tag = Constants.TAG;

        super.onStart();
    }

    @Override
    public final void onResume() {
        String tag = Constants.TAG;

        super.onResume();
    }

    @Override
    public final void onPause() {
        String tag = Constants.TAG;

        super.onPause();
    }

    /**
     * Deselects the old page's fragment only when the index changes and the old index is in range.
     * With 3 pages, index 2 shows only done, 0 or 1 show skip and next, and 3 finishes the wizard.
     * A larger index just updates currentPage and clears every circle.
     */
    public final void selectPage(int pageIndex) {
        String tag = Constants.TAG;

        if (currentPage < wizard.getPageCount() && currentPage != pageIndex) {
            WeakReference singleReference = (WeakReference) fragmentRefs.get(currentPage);
            if (singleReference != null) {
                ((WizardFragment) singleReference.get()).onDeselected();
            }
        }

        currentPage = pageIndex;
        if (pageIndex < wizard.getPageCount()) {
            // The page's task is posted to rootLayout's queue, so it runs on the UI thread after
            // this call returns.
            rootLayout.post(new DeferredTask(pageIndex, 7, this));
        }

        if (wizard.getPageCount() > 1) {
            for (int i = 0; i < wizard.getPageCount(); ++i) {
                ImageView circle = (ImageView) circlesLayout.getChildAt(i);
                if (i == pageIndex) {
                    circle.setImageResource(R.drawable.wizard_circle_active);
                } else {
                    circle.setImageResource(R.drawable.wizard_circle);
                }
            }
        }

        if (pageIndex == wizard.getPageCount() - 1) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            skipButton.setVisibility(8);
            nextButton.setVisibility(8);
            doneButton.setVisibility(0);
        } else if (pageIndex < wizard.getPageCount() - 1) {
            skipButton.setVisibility(0);
            nextButton.setVisibility(0);
            doneButton.setVisibility(8);
        } else if (pageIndex == wizard.getPageCount()) {
            finishWizard();
        }

    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Escape always closes the wizard. Space goes forward through viewPager.setCurrentItem and closes the
        // wizard on the last page. Other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_ESCAPE) {
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (viewPager.getCurrentItem() < wizard.getPageCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    finishWizard();
                }

                return true;
            }
        } else {
            finishWizard();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onStop() {
        String tag = Constants.TAG;

        // Pages are stopped through getPage from 1 to pageCount, before super.onStop runs.
        int pageCount = wizard.getPageCount();

        for (int i = 1; i <= pageCount; ++i) {
            WizardPage wizardPage = wizard.getPage(i);
            isChangingConfigurations();
            wizardPage.onStop();
        }

        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        String tag = Constants.TAG;

        super.onSaveInstanceState(outState);

        // These keys match the ones onCreate reads back when restoring.
        outState.putInt("currentPageIndex", currentPage);
        outState.putSerializable("onSelectedCalled", selectedFlags);
    }

    @Override
    public final void onDestroy() {
        String tag = Constants.TAG;

        // backHandler was built around this activity in onCreate. Clearing it here drops that
        // reference as the activity is destroyed.
        backHandler = null;
        super.onDestroy();
    }
}
