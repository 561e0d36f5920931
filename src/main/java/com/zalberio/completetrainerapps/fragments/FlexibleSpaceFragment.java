/*
 * Drives a collapsing header above an ObservableScrollView: a header image with a colored overlay,
 * a large title, an optional subtitle and a right-hand text shrink, fade and slide into the action
 * bar as the content scrolls. setUpHeader finds the views and reads dimensions, and updateLayout
 * sizes the header from the screen and insets. restoreScrollPosition then derives the scroll limit
 * and replays any saved position; onResume runs updateLayout and restoreScrollPosition in that
 * order. onScrollChanged recomputes the header's transforms from one clamped scroll value, using
 * the shared fields headerHeight, scrollRange, maxScrollY and contentTooShort. The scroll position
 * survives recreation through the "scrollValue" saved-state key.
 */
package com.zalberio.completetrainerapps.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.utils.widget.ClippableBottomCropImageView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import unnamed.ContentLayoutListener;
import unnamed.FlexibleSpaceRunnable;
import unnamed.ImageLoader;
import unnamed.MathHelper;
import unnamed.ResourceUtils;
import unnamed.SingleLayoutListener;
import unnamed.UserSession;
import unnamed.ViewLayoutHelper;

public class FlexibleSpaceFragment extends BaseFragment implements ObservableScrollViewCallbacks, View.OnClickListener {
    public ObservableScrollView scrollView;
    public View actionBarShadow, actionBarFakeShadow, titleSpace, imageView, imageOverlay;
    public TextView title, rightText, subtitle;

    /**
     * maxScrollY is the largest offset the content can scroll, set by updateScrollLimit and -1
     * before that; scrollLimit is the scroll the content must allow for the header to collapse
     * fully, set in restoreScrollPosition.
     */
    public int maxScrollY = -1, scrollLimit;
    /**
     * Scroll distance over which the header collapses: header height minus action bar height minus
     * the top inset, set in updateLayout.
     */
    public float scrollRange;
    public int actionBarHeight, headerHeight, titlePaddingBottom, subtitlePaddingBottom;
    public float titleScale, subtitleScale;
    /**
     * titleShiftStart is the scroll offset where the title and subtitle start sliding horizontally
     * toward their action-bar position.
     */
    public int titleShiftStart, titleLeftShift, subtitleLeftShift;
    public boolean compactLayout;
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * True when the content cannot scroll as far as scrollLimit, so the header stops at a minimum
     * height instead of collapsing fully.
     */
    public boolean contentTooShort;
    public int minHeightWithoutSubtitle, minHeightWithSubtitle;
    public Insets windowInsets;
    public boolean hideRightText = false;
    /**
     * Scroll position saved with the instance state, or -1 when there is none.
     */
    public int savedScrollY = -1;
    /**
     * Set once populateCards() has filled the content.
     */
    public boolean viewsCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the value onSaveInstanceState wrote under "scrollValue"; restoreScrollPosition
        // applies it later, after the layout is measured.
        Bundle savedState = getSavedState(savedInstanceState);
        if (savedState != null) {
            savedScrollY = savedState.getInt("scrollValue", -1);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("scrollValue", getCurrentScrollY());
    }

    /**
     * Fills the screen's content the first time; the screens with cards build them here.
     */
    public void populateCards() {
    }

    /**
     * Builds the content once, then refreshes it for the given event as onNotification does.
     */
    public final void refresh(int event) {
        if (!viewsCreated) {
            populateCards();
            viewsCreated = true;
        } else {
            onNotification(event);
        }
    }

    public void updateLayout() {
        windowInsets = ViewLayoutHelper.getInstance().getInsets();

        actionBarHeight = activity.contextHelper.getActionBarHeight();
        if(activity.contextHelper.isPortrait()) {
            // In portrait the header keeps the image ratio across the screen width, with integer
            // truncation; e.g. a 1080 px width with ratio integers 9 and 16 gives 1080 × 9 / 16 =
            // 607 px.
            headerHeight = (activity.contextHelper.getScreenWidth() * getResources().getInteger(R.integer.flexibleSpace_ImageRatioH)) / getResources().getInteger(R.integer.flexibleSpace_ImageRatioW);
        }
        else {
            headerHeight = windowInsets.top + getResources().getDimensionPixelSize(R.dimen.flexibleSpace_height);
        }

        // The image, its overlay, the content spacer and the title space all take the same height,
        // so the content starts exactly below the header.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = headerHeight;
        imageView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams2 = imageOverlay.getLayoutParams();
        layoutParams2.height = headerHeight;
        imageOverlay.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 =
                rootView.findViewById(R.id.flexible_space_content_spacer).
                        getLayoutParams();
        layoutParams3.height = headerHeight;
        rootView.findViewById(R.id.flexible_space_content_spacer).
                setLayoutParams(layoutParams3);

        ViewGroup.LayoutParams layoutParams4 =
                rootView.findViewById(R.id.flexible_space_title_space).
                        getLayoutParams();
        layoutParams4.height = headerHeight;
        rootView.findViewById(R.id.flexible_space_title_space).
                setLayoutParams(layoutParams4);

        ViewGroup.LayoutParams layoutParams5 = title.getLayoutParams();
        // Width left for the title in the action bar: screen width minus side insets, the
        // subtitle's action-bar padding, 36 dp, and 48 dp per toolbar icon (two when the
        // edit-program menu item exists, otherwise one).
        int actionBarRemainingSpace = activity.contextHelper.getScreenWidth() - windowInsets.left -
                windowInsets.right -
                getResources().getDimensionPixelSize(R.dimen.flexibleSpace_subtitleInActionBar_paddingLeft) -
                activity.contextHelper.dpToPx(36);
        int iconCount = hasMenuItem(R.id.menu_edit_program) ? 2 : 1;
        actionBarRemainingSpace -= (iconCount * activity.contextHelper.dpToPx(48));
        // The width is doubled because setUpHeader doubles the title text size and onScrollChanged
        // draws it at half scale; portrait caps it at half the screen, landscape at a third.
        if(activity.contextHelper.isPortrait()) {
            layoutParams5.width = Math.min(actionBarRemainingSpace,
                    activity.contextHelper.getScreenWidth() / 2) * 2;
        }
        else {
            layoutParams5.width = Math.min(actionBarRemainingSpace,
                    activity.contextHelper.getScreenWidth() / 3) * 2;
        }
        title.setLayoutParams(layoutParams5);

        scrollRange = headerHeight - actionBarHeight - windowInsets.top;
        // Example: scrollRange 500 and an action bar of 168 px give 500 − 252 = 248, so the title
        // slides over the last 252 px of the collapse; the value is never negative.
        titleShiftStart = (int) Math.max(0, scrollRange - actionBarHeight * 1.5f);

        // Minimum header heights kept when the content is too short, one for each subtitle case,
        // both including the top inset.
        minHeightWithoutSubtitle = windowInsets.top + getResources().getDimensionPixelSize(
                R.dimen.flexibleSpace_contentTooShort_minHeight);
        minHeightWithSubtitle = windowInsets.top + getResources().getDimensionPixelSize(
                R.dimen.flexibleSpaceWithSubtitle_contentTooShort_minHeight);

        // Puts the refresh spinner's end position 20 dp below the action bar and status area so it
        // is not hidden behind them.
        swipeRefreshLayout.setProgressViewEndTarget(false,
                actionBarHeight + windowInsets.top + activity.contextHelper.dpToPx(20));
    }

    public String getFragmentName() {
        // Drops the last eight characters and lowercases, e.g. HomeFragment gives home;
        // loadHeaderImage uses the result, so class names are expected to end in an
        // eight-character suffix such as Fragment.
        String fragmentLongName = getClass().getSimpleName();
        return fragmentLongName.substring(0, fragmentLongName.length() - 8).toLowerCase();
    }

    @Override
    public boolean canRefresh() {
        // Pull-to-refresh is only allowed while the content is scrolled to the very top.
        return super.canRefresh() && getCurrentScrollY() == 0;
    }

    public void initLayout() {
        setUpHeader();
    }

    public final void setUpHeader() {
        // These views must be found before the updateLayout call at the end, which sizes
        // imageView, imageOverlay and title.
        imageView = rootView.findViewById(R.id.flexible_space_image);
        imageOverlay = rootView.findViewById(R.id.flexible_space_image_overlay);
        title = (TextView) rootView.findViewById(R.id.flexible_space_title);
        rightText = (TextView) rootView.findViewById(R.id.flexible_space_right_text);
        actionBarShadow = rootView.findViewById(R.id.action_bar_shadow);
        actionBarFakeShadow = rootView.findViewById(R.id.action_bar_fake_shadow);

        ViewLayoutHelper.applyInsets(
                rootView.findViewById(R.id.flexible_space_items_container),
                "FlexibleSpaceItemsContainer",
                true,
                false,
                true,
                false);

        loadHeaderImage();

        // Color 0 is fully transparent, so the header image shows through the action bar until
        // onScrollChanged makes the bar opaque.
        actionBarBackground.setBackgroundColor(0);
        imageOverlay.setBackgroundColor(primaryColor);

        // onScrollChanged compensates for the doubled size by halving every title scale it
        // applies, and updateLayout doubles the title's layout width.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize() * 2f);
        setTitleText(getTitle());

        // Clears the activity and toolbar titles so the header title is the only one drawn.
        activity.setTitle(null);
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);

        titlePaddingBottom = getResources().getDimensionPixelSize(R.dimen.flexibleSpace_title_paddingBottom);
        // Horizontal gap between the title's padding in the header and in the collapsed action
        // bar; onScrollChanged slides the title across it.
        titleLeftShift = getResources().getDimensionPixelSize(R.dimen.flexibleSpace_titleInActionBar_paddingLeft) -
                getResources().getDimensionPixelSize(R.dimen.flexibleSpace_title_paddingLeft);
        titleScale = ResourceUtils.getFloat(R.dimen.flexibleSpace_title_scale, activity);

        String subtitleText = getSubtitle();
        // The subtitle view is only shown in portrait or on screens at least 600 dp wide; narrow
        // landscape screens put its text into the title through setTitleText instead.
        if (subtitleText != null && (activity.contextHelper.isPortrait() || activity.contextHelper.getScreenWidthDp() >= 600)) {
            // Looked up once per view, and onDestroyView clears it; while the subtitle is not
            // shown it stays null, which onScrollChanged uses to pick the minimum header height.
            if (subtitle == null) {
                subtitle = (TextView) rootView.findViewById(
                        R.id.flexible_space_subtitle);
            }

            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(subtitleText);
        }
        subtitlePaddingBottom =
                getResources().getDimensionPixelSize(R.dimen.flexibleSpace_subtitle_paddingBottom);
        subtitleLeftShift = getResources().getDimensionPixelSize(R.dimen.flexibleSpace_subtitleInActionBar_paddingLeft) -
                getResources().getDimensionPixelSize(R.dimen.flexibleSpace_subtitle_paddingLeft);
        subtitleScale = ResourceUtils.getFloat(R.dimen.flexibleSpace_subtitle_scale, activity);

        scrollView = (ObservableScrollView) rootView.findViewById(R.id.observableScrollView);
        scrollView.setScrollViewCallbacks(this);

        // The content layout listener is removed when the content detaches and again in
        // onDestroyView, so it does not outlive the view.
        onGlobalLayoutListener = new ContentLayoutListener(this);
        scrollView.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        scrollView.getChildAt(0).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {}

            @Override
            public void onViewDetachedFromWindow(View v) {
                scrollView.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            }

        });

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SingleLayoutListener(scrollView, new FlexibleSpaceRunnable(this, 1)));

        // Runs last because it needs the views looked up above.
        updateLayout();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // updateLayout must come first: restoreScrollPosition uses the headerHeight, scrollRange
        // and insets it computes.
        updateLayout();
        restoreScrollPosition();
    }

    @Override
    public final void onDestroyView() {
        if (scrollView != null) {
            // Removes the listener before the reference is cleared, since removal needs the same
            // instance.
            scrollView.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        onGlobalLayoutListener = null;
        // A new view gets its content built again.
        viewsCreated = false;
        subtitle = null;

        super.onDestroyView();
    }

    public final void restoreScrollPosition() {
        // Compact layouts with a visible subtitle area need scrollRange; otherwise the required
        // scroll is the header height minus half the title baseline, the title padding, a quarter
        // of the action bar and the top inset.
        if (compactLayout &&
                (activity.contextHelper.isPortrait() || activity.contextHelper.getScreenWidthDp() >= 600)) {
            scrollLimit = (int) scrollRange;
        }
        else {
            scrollLimit = headerHeight - (title.getBaseline() / 2) - titlePaddingBottom -
                    (actionBarHeight / 4) - windowInsets.top;
        }

        updateScrollLimit();

        // Applies the header transforms for the saved offset first, then scrolls, capped at
        // maxScrollY so the request never exceeds what the content allows.
        if (savedScrollY >= 0) {
            onScrollChanged(savedScrollY, false, false);

            int finalPosition = Math.min(savedScrollY, maxScrollY);
            if (scrollView != null) {
                scrollView.scrollTo(0, finalPosition);
            }
            // onResume can run this before the first layout; it runs again once measured.
            if (scrollView != null && scrollView.getHeight() > 0) {
                savedScrollY = -1;
            }
        }
        else {
            // Without a saved position the header is drawn fully expanded.
            onScrollChanged(0, false, false);
        }
    }

    public final boolean updateScrollLimit() {
        // Skipped while scrollLimit is not positive, which leaves maxScrollY and contentTooShort
        // unchanged and returns false.
        if (scrollLimit > 0) {
            int oldValue = maxScrollY;

            // Example: content 1500 px tall in a 1200 px viewport gives 300, and with scrollLimit
            // 400 the content counts as too short; content shorter than the viewport gives 0.
            maxScrollY = Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
            contentTooShort = maxScrollY < scrollLimit;

            return (maxScrollY != oldValue);
        }

        return false;
    }

    public final void onFragmentShown() {}

    public final void onFragmentHidden() {}

    public final int getCurrentScrollY() {
        // Returns 0 before setUpHeader has found the scroll view.
        if (scrollView != null) {
            return scrollView.getCurrentScrollY();
        }
        else {
            return 0;
        }
    }

    public final void loadHeaderImage() {
        String fragmentName = getFragmentName();
        // getFragmentName can be overridden. A name starting with "custom:" loads a user file from
        // the path UserSession gives for the rest of the name; other names load the asset
        // flexible_<name><suffix>.webp.
        if (fragmentName.startsWith("custom:")) {
            String fileName = UserSession.getCustomImagePath(fragmentName.replace("custom:", ""));
            ImageLoader.loadUri("file://".concat(fileName), (ImageView) imageView);
        }
        else {
            String headerImageName = "flexible_" + fragmentName + ImageLoader.getImageSuffix(activity);
            ImageLoader.loadAsset(headerImageName + ".webp", (ImageView) imageView);
        }
    }

    public final void setRightText(String itemText, FlexibleSpaceFragment listener) {
        // Shows the text only if onScrollChanged has not faded it below 0.05 alpha and
        // hideRightText is false.
        if(rightText.getAlpha() >= 0.05f && !hideRightText) {
            rightText.setVisibility(View.VISIBLE);
        }

        rightText.setText(itemText);

        rightText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_score, 0, 0, 0);

        // Without a listener the text is made non-clickable.
        if(listener != null) {
            rightText.setOnClickListener(listener);
        }
        else {
            rightText.setClickable(false);
        }

        int tint = ResourceUtils.getAttributeColor(R.attr.App_FlexibleSpaceRightTextDrawableTint, activity);
        // Tints the left drawable, index 0 of getCompoundDrawables, only when the theme attribute
        // gives a non-zero color.
        if (tint != 0) {
            rightText.getCompoundDrawables()[0].setColorFilter(
                    tint, PorterDuff.Mode.SRC_IN);
        }
    }

    public final void setTitleText(String itemText) {
        // On landscape screens under 600 dp the subtitle view stays hidden, so its text becomes a
        // prefix, e.g. subtitle "Week 2" and title "Day 1" give "Week 2 • Day 1".
        String newTitle = "" +
                (
                        (activity.contextHelper.isLandscape() && activity.contextHelper.getScreenWidthDp() < 600) &&
                                getSubtitle() != null
                                ?
                                getSubtitle() + " \u2022 "
                                :
                                ""
                )
                        +
                        itemText;

        title.setText(newTitle);
    }

    /**
     * Clicks on the header's right text; the screens that make it clickable handle them.
     */
    @Override
    public void onClick(View v) {}

    // Touch down and up need nothing here: the header follows the scroll position alone.
    @Override
    public void onDownMotionEvent() {}

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {}

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Scroll events can arrive after the fragment is detached; this guard keeps them from
        // touching views or the activity.
        if(!isAdded() || activity == null || activity.contextHelper == null) {
            return;
        }

        int myScrollY;

        // Positions past maxScrollY, such as overscroll, are treated as the end of the content.
        if (scrollY <= maxScrollY) {
            myScrollY = scrollY;
        }
        else {
            myScrollY = maxScrollY;
        }

        // Refresh is re-enabled 200 ms after returning to the top, and disabled once scrolled
        // unless a refresh is running.
        if(myScrollY == 0 && canRefresh() && !swipeRefreshLayout.isEnabled()) {
            rootView.postDelayed(new FlexibleSpaceRunnable(this, 0), 200);
        }
        else if(myScrollY > 0 && swipeRefreshLayout.isEnabled()) {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(false);
            }
        }

        // With too-short content, effectiveScrollY is the scroll at which the header reaches its
        // minimum height and freezes there. Example: header 600 and minimum 250 give 350, so a
        // scroll of 400 sets noMoreFlexibleHeader.
        int effectiveScrollY = myScrollY;
        boolean noMoreFlexibleHeader;
        if (contentTooShort) {
            effectiveScrollY = Math.max(headerHeight -
                    (subtitle != null ? minHeightWithSubtitle : minHeightWithoutSubtitle), 0);
            noMoreFlexibleHeader = (myScrollY > effectiveScrollY);
        }
        else {
            noMoreFlexibleHeader = false;
        }

        // The image is clipped by half the scroll, matching its half-speed movement below; e.g. a
        // scroll of 300 clips (300 + 1) / 2 = 150 px.
        if(noMoreFlexibleHeader) {
            ((ClippableBottomCropImageView) imageView).clipAmount = (effectiveScrollY + 1) / 2;
        }
        else {
            ((ClippableBottomCropImageView) imageView).clipAmount = (myScrollY + 1) / 2;
        }
        imageView.invalidate();

        // Parallax: the overlay moves with the content and the image at half speed, both stopping
        // at -scrollRange; a frozen header holds the effectiveScrollY position.
        if(noMoreFlexibleHeader) {
            imageOverlay.setTranslationY(-effectiveScrollY);
            imageView.setTranslationY(-effectiveScrollY * 0.5f);
        }
        else {
            imageOverlay.setTranslationY(MathHelper.clamp(-myScrollY, (int) -scrollRange, 0));
            imageView.setTranslationY(MathHelper.clamp(-myScrollY * 0.5f, (int) -scrollRange, 0));
        }

        if(noMoreFlexibleHeader) {
            // Past the frozen point the fake shadow moves down by the extra scroll, e.g. 400 − 350
            // = 50 px; otherwise it is reset to 0.
            actionBarFakeShadow.setTranslationY(myScrollY - effectiveScrollY);
        }
        else if(actionBarFakeShadow.getTranslationY() != 0) {
            actionBarFakeShadow.setTranslationY(0);
        }

        // titleSpace follows the header's visible bottom edge, never higher than the action bar
        // (or the minimum height with too-short content) and never lower than headerHeight; the
        // too-short case applies only where the subtitle area is shown.
        if (titleSpace != null) {
            if (contentTooShort) {
                if (activity.contextHelper.isPortrait() || activity.contextHelper.getScreenWidthDp() >= 600) {
                    titleSpace.setTranslationY(
                            MathHelper.clamp(
                                headerHeight - myScrollY,
                                subtitle != null ?
                                        minHeightWithSubtitle : minHeightWithoutSubtitle,
                                headerHeight
                            )
                    );
                }
            }
            else {
                titleSpace.setTranslationY(MathHelper.clamp(headerHeight - myScrollY,
                        actionBarHeight + windowInsets.top, headerHeight));
            }
        }

        // The overlay fades in over the collapse, e.g. a scroll of 250 in a 500 px range gives
        // alpha 0.5.
        float alpha =
                MathHelper.clamp((noMoreFlexibleHeader ? effectiveScrollY : myScrollY) / scrollRange,
                    0,
                    1);
        imageOverlay.setAlpha(alpha);

        // Title scale runs from titleScale (at most 2) at the top down to 1 at scrollRange; e.g.
        // titleScale 1.5 and range 500: scroll 0 gives 1.5 and scroll 400 gives 1.2, halved below
        // to 0.75 and 0.6.
        float scale =
                1 +
                        MathHelper.clamp(
                                (scrollRange - (noMoreFlexibleHeader ? effectiveScrollY : myScrollY)) / scrollRange,
                                0,
                                titleScale - 1
                        );
        // The title text size was doubled in setUpHeader(), so it is drawn at half scale
        scale = scale * 0.5f;

        title.setPivotX(0);
        title.setPivotY(0);
        title.setScaleX(scale);
        title.setScaleY(scale);

        // The title starts at −titleLeftShift and moves linearly to 0 between titleShiftStart and
        // scrollRange, never past 0; e.g. shift 40, start 248, range 500 and scroll 374 give −40 +
        // 126 × 40 / 252 = −20.
        int textXshift = -titleLeftShift;
        if (!contentTooShort && myScrollY >= titleShiftStart) {
            textXshift +=
                    (int) ((myScrollY - titleShiftStart) * titleLeftShift /
                            (scrollRange - titleShiftStart));
        }
        textXshift = Math.min(0, textXshift);
        title.setTranslationX(textXshift);

        int textRealHeight = (int) (title.getBaseline() * scale);
        // Puts the scaled baseline titlePaddingBottom above the header's visible bottom, never
        // closer to the top than a quarter of the action bar; the top inset is added when applied.
        int textTargetTranslation = headerHeight - textRealHeight - titlePaddingBottom -
                windowInsets.top -
                (noMoreFlexibleHeader ? effectiveScrollY : myScrollY);
        if(textTargetTranslation < actionBarHeight / 4) {
            textTargetTranslation = actionBarHeight / 4;
        }
        title.setTranslationY(textTargetTranslation + windowInsets.top);

        // In compact layouts with the subtitle area the title fades near full collapse; e.g. range
        // 500 and scroll 470 give 1 − 1.5 × (517 − 500) / 50 = 0.49, and it is transparent from
        // about 485.
        if ((activity.contextHelper.isPortrait() || activity.contextHelper.getScreenWidthDp() >= 600) &&
                !contentTooShort && compactLayout) {
            if (myScrollY >= scrollRange / 1.1f) {
                title.setAlpha(
                        Math.max(0,
                                1 -
                                MathHelper.clamp(((myScrollY * 1.1f) - scrollRange) / (scrollRange * (1.1f - 1f)),
                                    0,
                                    1) * 1.5f));
            }
            else {
                title.setAlpha(1);
            }
        }
        else {
            title.setAlpha(1);
        }

        if(rightText.getVisibility() != View.GONE) {
            // Aligns the right text's baseline with the scaled title baseline.
            rightText.setTranslationY(
                    textTargetTranslation + textRealHeight - rightText.getBaseline() +
                            windowInsets.top);

            // The right text fades from scrollRange/2 in portrait or /4 in landscape, e.g.
            // portrait, range 500, scroll 300: 1 − 1.5 × (600 − 500) / 500 = 0.7; outside narrow
            // landscape it fades only when the content is not too short.
            int rightTextDivider = activity.contextHelper.isPortrait() ? 2 : 4;
            if(myScrollY >= scrollRange / rightTextDivider &&
                    (!activity.contextHelper.isPortrait() && activity.contextHelper.getScreenWidthDp() < 600 ||
                            !contentTooShort)) {
                rightText.setAlpha(
                        Math.max(0,
                                1 -
                                MathHelper.clamp((((noMoreFlexibleHeader ? effectiveScrollY :
                                        myScrollY) * rightTextDivider) - scrollRange) /
                                        (scrollRange * (rightTextDivider - 1)),
                                    0,
                                    1) * 1.5f));
            }
            else {
                rightText.setAlpha(1);
            }

            // Nearly transparent text becomes INVISIBLE so it no longer takes touches;
            // hideRightText keeps it from being shown again.
            if(rightText.getAlpha() < 0.05f) {
                rightText.setVisibility(View.INVISIBLE);
            }
            else if(!hideRightText) {
                rightText.setVisibility(View.VISIBLE);
            }
        }

        if (subtitle != null &&
                (activity.contextHelper.isPortrait() || activity.contextHelper.getScreenWidthDp() >= 600)) {
            scale = subtitleScale;
            // A subtitleScale above 1 shrinks to 1 like the title, one below 1 grows to 1 at
            // scrollRange; with too-short content it stays at subtitleScale. No halving, since
            // only the title text was doubled.
            if (subtitleScale >= 1) {
                if (!contentTooShort) {
                    scale =
                            1 +
                                    MathHelper.clamp(
                                            (scrollRange - myScrollY) / scrollRange,
                                            0,
                                            subtitleScale - 1
                                    );
                }
            }
            else {
                if (!contentTooShort) {
                    scale =
                            1 +
                                    MathHelper.clamp(
                                            (myScrollY - scrollRange) / scrollRange,
                                            subtitleScale - 1,
                                            0
                                    );
                }
            }

            subtitle.setPivotX(0);
            subtitle.setPivotY(0);
            subtitle.setScaleX(scale);
            subtitle.setScaleY(scale);

            // Slides over the same scroll span as the title, using subtitleLeftShift.
            textXshift = -subtitleLeftShift;
            if (!contentTooShort && myScrollY >= titleShiftStart) {
                textXshift +=
                        (int) ((myScrollY - titleShiftStart) * subtitleLeftShift /
                                (scrollRange - titleShiftStart));
            }
            textXshift = Math.min(0, textXshift);
            subtitle.setTranslationX(textXshift);

            textRealHeight = (int) (subtitle.getBaseline() * scale);
            textTargetTranslation = headerHeight - textRealHeight - subtitlePaddingBottom -
                    windowInsets.top -
                    (noMoreFlexibleHeader ? effectiveScrollY : myScrollY);
            // Unlike the title, the subtitle may reach the very top of the content area.
            if(textTargetTranslation < 0) {
                textTargetTranslation = 0;
            }
            subtitle.setTranslationY(textTargetTranslation + windowInsets.top);

            // Otherwise it fades from scrollRange/3, e.g. range 600 and scroll 400 give 1 − 1.5 ×
            // (1200 − 600) / 1200 = 0.25.
            if (contentTooShort || compactLayout) {
                subtitle.setAlpha(1);
            }
            else {
                if (myScrollY >= scrollRange / 3) {
                    subtitle.setAlpha(
                            Math.max(0,
                                    1 -
                                    MathHelper.clamp(((myScrollY * 3) - scrollRange) / (scrollRange * 2),
                                            0,
                                            1) * 1.5f));
                }
                else {
                    subtitle.setAlpha(1);
                }
            }
        }

        if (actionBarBackground != null) {
            // Masking with 0xffffff clears the alpha byte, keeping the bar transparent until the
            // header fully collapses; then alpha 255 makes it opaque primary color.
            if (contentTooShort || myScrollY < scrollRange) {
                actionBarBackground.setBackgroundColor(
                        primaryColor & 0xffffff);
            }
            else {
                actionBarBackground.setBackgroundColor(
                        (255 << 24) + (primaryColor & 0xffffff));
            }
        }

        // Once fully collapsed the real shadow shows and the fake one hides; otherwise the fake
        // shadow is shown.
        if (!contentTooShort && myScrollY >= scrollRange) {
            if (actionBarShadow != null) {
                actionBarShadow.setVisibility(View.VISIBLE);
            }
            actionBarFakeShadow.setVisibility(View.INVISIBLE);
        }
        else {
            if (actionBarShadow != null) {
                actionBarShadow.setVisibility(View.GONE);
            }
            actionBarFakeShadow.setVisibility(View.VISIBLE);
        }
    }
}
