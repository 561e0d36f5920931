/*
 * Shows one page of a Wizard, with pageNumber selecting the page. onCreateView rebuilds the wizard
 * from saved ids and drill number when restored without one, then inflates and binds the page
 * layout or falls back to a transparent layout; onSaveInstanceState writes the same keys back.
 * onSelected and onDeselected forward to the page, and onSelected posts a delayed retry through
 * SelectRetryRunnable while the page view is not yet inflated.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;

import unnamed.Constants;
import unnamed.DebugLogger;
import unnamed.ErrorReporter;
import unnamed.SelectRetryRunnable;
import unnamed.StringUtils;
import unnamed.Wizard;
import unnamed.WizardPage;

public class WizardFragment extends Fragment {

  /**
   * Set only when a page layout is inflated; stays null with the transparent fallback, which makes
   * onSelected defer.
   */
  public ViewGroup pageView;
  /**
   * Index of the page in the wizard; saved and restored under "pageNumber", defaulting to 0.
   */
  public int pageNumber;
  /**
   * Can be null after a restore with no saved ids or a failed rebuild; the methods then log a
   * warning and touch no page.
   */
  public Wizard wizard;

  @NonNull
  @Override
  public final View onCreateView(
    @NonNull LayoutInflater inflater,
    @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState
  ) {
    String tag = Constants.TAG;

    // Restores only when no wizard was set, so an instance assigned before onCreateView is kept.
    if (savedInstanceState != null && wizard == null) {
      pageNumber = savedInstanceState.getInt("pageNumber", 0);

      // recreate the wizard based on saved ids
      ArrayList<String> wizardIDs = savedInstanceState.getStringArrayList(
        "wizardIDs"
      );
      int drillNumber = savedInstanceState.getInt("drillNumber", 0);
      if (wizardIDs != null && !wizardIDs.isEmpty()) {
        // Any failure is reported wrapped in IllegalStateException and leaves wizard null, which
        // leads to the transparent layout.
        try {
          wizard = new Wizard(requireActivity(), wizardIDs, drillNumber);
        } catch (Exception e) {
          ErrorReporter.report(
            new IllegalStateException(
              "Failed to recreate wizard from saved data",
              e
            )
          );
          wizard = null;
        }
      }
    }

    if (wizard == null) {
      StringUtils.logWarning("Wizard is null in WizardFragment.onCreateView()");
    }

    WizardPage page;

    if (wizard == null) {
      page = null;
    } else {
      if (pageNumber > wizard.getPageCount()) page = null;
      else page = wizard.getPage(pageNumber);
    }

    if (page == null) {
      // No page to show: fall back to an empty transparent layout
      return inflater.inflate(
        R.layout.fragment_wizard_transparent,
        container,
        false
      );
    }

    // load the page layout
    ViewGroup rootView = (ViewGroup) inflater.inflate(
      page.getLayoutResId(),
      container,
      false
    );
    // For a single-page wizard, the bottom guideline's distance from the end becomes
    // wizard_button_zone_height; layouts without that guideline are left as they are.
    if (wizard.getPageCount() == 1) {
      Guideline bottomZoneGuideline = rootView.findViewById(
        R.id.bottom_zone_guideline
      );
      if (bottomZoneGuideline != null) {
        bottomZoneGuideline.setGuidelineEnd(
          getResources().getDimensionPixelSize(R.dimen.wizard_button_zone_height)
        );
      }
    }
    // Views are bound before pageView is set, so onSelected only ever receives a bound view.
    page.bindViews(rootView);
    pageView = rootView;

    return rootView;
  }

  @Override
  public final void onSaveInstanceState(@NonNull Bundle outState) {
    String tag = Constants.TAG;

    if (wizard != null) {
      // The ids are copied into an ArrayList, the type putStringArrayList takes.
      outState.putStringArrayList(
        "wizardIDs",
        new ArrayList<>(new ArrayList<>(wizard.ids))
      );
      outState.putInt("drillNumber", wizard.drillNumber);
    }
    // pageNumber is saved even when there is no wizard.
    outState.putInt("pageNumber", pageNumber);
  }

  /**
   * Notifies the current page that it is no longer selected.
   */
  public final void onDeselected() {
    String tag = Constants.TAG;

    if (wizard == null) {
      StringUtils.logWarning("Wizard is null in WizardFragment.onDeselected()");
      return;
    }

    WizardPage page;
    if (pageNumber > wizard.getPageCount()) page = null;
    else page = wizard.getPage(pageNumber);

    if (page != null) {
      page.onPageDeselected(pageView);
    }
  }

  public final void onSelected(
    final int attempt,
    final boolean forward
  ) {
    String tag = Constants.TAG;

    if (wizard == null) {
      StringUtils.logWarning("Wizard is null in WizardFragment.onSelected()");
      return;
    }

    WizardPage page;
    if (pageNumber > wizard.getPageCount()) page = null;
    else page = wizard.getPage(pageNumber);

    if (page != null) {
      final ViewGroup pageViewLocal = pageView;
      // pageView is read once into a local, so the null check and the page call use the same
      // value.
      if (pageViewLocal == null) {
        // The view is not inflated yet: retry a few times shortly after
        if (attempt < 10) {
          DebugLogger.log(
            getClass().getSimpleName() +
            " onSelected() deferred - view not ready yet,retrying in 50ms"
          );
          App.instance
            .getMainHandler()
            .postDelayed(
              new SelectRetryRunnable(this, forward, attempt),
              50
            );
        } else {
          DebugLogger.log(
            getClass().getSimpleName() +
            " onSelected() - giving up after 10 attempts, view still not ready"
          );
        }
        return;
      }

      page.onPageSelected(pageViewLocal, forward);
    }
  }
}
