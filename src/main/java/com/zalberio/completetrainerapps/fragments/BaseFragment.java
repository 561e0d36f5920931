package com.zalberio.completetrainerapps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import unnamed.NavigationEntry;
import unnamed.NavigationManager;
import unnamed.ResourceUtils;
import unnamed.SyncTask;
import unnamed.ViewLayoutHelper;

/**
 * Base of every screen shown by CRTActivity, as the main fragment (tag "main") or as an overlay
 * (tags "overlay_1", "overlay_2", ...). It inflates the screen into the base layout (action bar,
 * pull-to-refresh and a content container), fades the content in once it is ready, and holds the
 * hooks that CRTActivity and NavigationManager call: back, keys, swipes, menu items, notifications
 * and share text.
 */
public class BaseFragment extends Fragment {
    public CRTActivity activity;
    public App app = App.instance;
    public LayoutInflater layoutInflater;
    /**
     * The whole view of the screen, as returned by onCreateView.
     */
    public View rootView;
    /**
     * The screen's own layout inside the base layout. It starts transparent and is faded in by
     * FragmentRevealRunnable.
     */
    public View contentView;
    public Toolbar toolbar;
    public View actionBarBackground;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Colour of the action bar.
     */
    public int primaryColor;
    /**
     * Id of the navigation stack entry this fragment was created from (NavigationEntry.id).
     * Navigation calls pass it so that only the screen on top can navigate.
     */
    public String fragmentId;
    /**
     * Uptime in milliseconds when the fragment was created; the content fades in no earlier than
     * 200 ms after it.
     */
    public long createdAtMillis;
    public boolean revealed = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = App.instance;
        if (context instanceof CRTActivity) {
            activity = (CRTActivity) context;
            // The main fragment is the one added with the tag "main"; overlays are tracked by
            // CRTActivity.overlayFragments.
            if ("main".equals(getTag())) {
                activity.currentFragment = this;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdAtMillis = SystemClock.uptimeMillis();
        if (fragmentId == null && savedInstanceState != null) {
            fragmentId = savedInstanceState.getString("fragmentId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragmentId", fragmentId);
    }

    @Override
    public void onDetach() {
        if (activity != null && activity.currentFragment == this) {
            activity.currentFragment = null;
        }
        super.onDetach();
    }

    /**
     * Inflates baseLayout with the screen's contentLayout in its content container, with the
     * theme's primary colour for the action bar.
     */
    public final View inflateLayout(int baseLayout, int contentLayout, ViewGroup container) {
        return inflateLayout(baseLayout, contentLayout, container,
                ResourceUtils.getThemeColor(R.attr.colorPrimary, activity));
    }

    /**
     * Inflates baseLayout with the screen's contentLayout in its content container (or, with no
     * container, at the end of the base layout), sets up the action bar in the given colour and
     * pull-to-refresh, and posts the fade-in of the content.
     */
    public final View inflateLayout(int baseLayout, int contentLayout, ViewGroup container, int color) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(activity);
        }
        primaryColor = color;
        ViewGroup base = (ViewGroup) layoutInflater.inflate(baseLayout, container, false);
        ViewGroup contentContainer = base.findViewById(R.id.fragment_content);
        if (contentContainer == null) {
            contentContainer = base;
        }
        contentView = layoutInflater.inflate(contentLayout, contentContainer, false);
        contentContainer.addView(contentView);
        contentView.setAlpha(0f);

        toolbar = base.findViewById(R.id.action_bar);
        actionBarBackground = base.findViewById(R.id.action_bar_wrapper);
        if (actionBarBackground == null) {
            actionBarBackground = toolbar;
        }
        if (actionBarBackground != null) {
            actionBarBackground.setBackgroundColor(primaryColor);
        }
        if (toolbar != null && !hasActionBar()) {
            toolbar.setVisibility(View.GONE);
        }

        swipeRefreshLayout = base.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(primaryColor);
            swipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);
            swipeRefreshLayout.setEnabled(canRefresh());
        }

        rootView = base;
        base.post(new FragmentRevealRunnable(this, 0));
        return base;
    }

    /**
     * The toolbar is titled once onCreateView has returned: the screens' getTitle() and
     * getSubtitle() read views and fields that onCreateView sets after inflateLayout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(0);
    }

    /**
     * Titles this screen's toolbar with getTitle() and getSubtitle() (when they are not null). The
     * main screen's toolbar becomes the activity's action bar, which holds the options menu; mode 0
     * then shows the up arrow everywhere but on the Main screen, any other mode shows none. An
     * overlay keeps its toolbar to itself.
     */
    public void setupToolbar(int mode) {
        if (activity == null || toolbar == null || !hasActionBar()) {
            return;
        }
        // A flexible-space screen shows its title in its header (setUpHeader clears the
        // toolbar's), so its toolbar gets none.
        boolean titled = !(this instanceof FlexibleSpaceFragment);
        String title = titled ? getTitle() : null;
        String subtitle = titled ? getSubtitle() : null;
        if (!"main".equals(getTag())) {
            if (title != null) {
                toolbar.setTitle(title);
            }
            if (subtitle != null) {
                toolbar.setSubtitle(subtitle);
            }
            return;
        }
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (title != null) {
                actionBar.setTitle(title);
            }
            if (subtitle != null) {
                actionBar.setSubtitle(subtitle);
            }
            actionBar.setDisplayHomeAsUpEnabled(mode == 0 && !(this instanceof MainFragment));
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Titles the toolbar again, after the screen's title or subtitle changed.
     */
    public void refreshActionBar() {
        setupToolbar(0);
    }

    /**
     * A pull-to-refresh starts a cloud refresh, as the refresh menu item does.
     */
    public void onRefreshRequested() {
        if (SyncTask.hasInstance()) {
            SyncTask.getInstance().refresh();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The state saved for this screen: the one given by the platform, or else the one saved into
     * its navigation entry when another screen was shown above it.
     */
    public final Bundle getSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return savedInstanceState;
        }
        NavigationEntry entry = NavigationManager.getInstance().findEntry(fragmentId);
        return entry != null ? entry.savedState : null;
    }

    /**
     * True while the fragment is attached to a live activity and not being removed.
     */
    public boolean isActive() {
        return activity != null && isAdded() && !isRemoving() && !activity.isFinishing();
    }

    /**
     * Called right before the content fades in.
     */
    public void prepareReveal() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the content starts fading in.
     */
    public void onRevealed() {
    }

    /**
     * Called by CRTActivity.notifyFragments with an event code.
     */
    public void onNotification(int event) {
    }

    /**
     * Called when the data the screen shows has changed.
     */
    public void onDataChanged() {
    }

    /**
     * Height of the system bars above the screen (the top window inset), in pixels.
     */
    public int getTopInset() {
        return ViewLayoutHelper.getInstance().getInsets().top;
    }

    /**
     * Called when the wizard opened from this screen has closed.
     */
    public void onWizardClosed() {
    }

    /**
     * @return true if the back press was handled by the screen
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }

    public boolean isMultiTouchAllowed() {
        return true;
    }

    public boolean canRefresh() {
        return SyncTask.hasInstance();
    }

    public boolean hasActionBar() {
        return true;
    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    /**
     * @return the text shared from this screen, or null for the default text
     */
    public String getShareText() {
        return null;
    }

    public boolean isMenuItemVisible(int itemId) {
        return activity.isMenuItemVisible(itemId);
    }

    public boolean isMenuItemEnabled(int itemId) {
        return activity.isMenuItemEnabled(itemId);
    }

    /**
     * Shows and enables the items of the activity's menu as isMenuItemVisible and
     * isMenuItemEnabled say.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(isMenuItemVisible(item.getItemId()));
            item.setEnabled(isMenuItemEnabled(item.getItemId()));
        }
    }

    /**
     * @return true if the toolbar's menu holds a visible item with this id
     */
    public final boolean hasMenuItem(int itemId) {
        if (toolbar == null) {
            return false;
        }
        MenuItem item = toolbar.getMenu().findItem(itemId);
        return item != null && item.isVisible();
    }
}
