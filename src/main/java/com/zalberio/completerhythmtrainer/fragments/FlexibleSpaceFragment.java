/*
 * Drives a collapsing header made of a header image with overlay, a large title, an optional
 * subtitle and a right-hand text, which shrink, slide, fade and blur as the content scrolls.
 * setupFlexibleSpace measures the bars and the image, sizes the spacers and registers listeners.
 * Once the scroll view has been laid out, restoreScroll sets scrollableHeight, calls
 * updateScrollRange and applies a saved or remembered position. Scroll and layout changes end in
 * onScrollChanged, which recomputes the header views from one scroll value clamped to
 * maxScrollRange. When updateScrollRange finds the content too short, onScrollChanged pins the
 * header once the scroll passes adjustedHeadersHeight. The scroll value is saved under
 * "scrollValue" and consumed once through restoredScroll.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import blur.Blurable;
import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import scroll.LayoutReadyListener;
import scroll.ScrollCallbacks;
import scroll.ScrollMath;
import theme.ThemeUtils;

public class FlexibleSpaceFragment extends BaseFragment implements
        ScrollCallbacks {

    public static final int defaultScroll = 0;

    /**
     * maxScrollRange starts at -1 so the first scroll view measurement in updateScrollRange
     * differs from it and reports a change; scrollableHeight stays 0 until restoreScroll sets it,
     * and until then updateScrollRange does nothing.
     */
    public int scrollableHeight = 0, maxScrollRange = -1,
            imageHeight, actionBarHeight, statusBarHeight, titlePaddingBottom,
            titleOffsetX, minTitleScroll, minContentHeight,
            subtitlePaddingBottom, subtitleOffsetX, minContentHeightWithSubtitle;
    /**
     * How far the content scrolls before the header is fully collapsed under the action bar and
     * status bar; most ratios for fading, scaling and translation in onScrollChanged divide by it.
     */
    public float flexibleSpaceRange;
    /**
     * contentTooShort is true when the content cannot scroll as far as scrollableHeight;
     * hideRightText stops the right text from being made visible again.
     */
    public boolean contentTooShort,
            hideRightText = false, fadeTitleEnabled;
    public View imageView, imageOverlay, fixedBackground, actionBarShadow, actionBarFakeShadow;
    public ImageView statusBarSpacer;
    public ObservableScrollView scrollView;
    public RecyclerView recyclerView;
    public TextView titleView, subtitleView, rightTextView;
    /**
     * Kept in a field so onDestroyView and the detach listeners can remove the same instance that
     * was added.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public float titleScale, subtitleScale;

    /**
     * Reads rootView, toolbar, swipeRefresh and activity.displayInfo, so those must exist before
     * it is called; it sets statusBarHeight before imageHeight, and both before
     * flexibleSpaceRange, because each later formula uses the earlier values.
     */
    public void setupFlexibleSpace(String imageFile) {
        imageView = rootView
                .findViewById(R.id.flexible_space_image);
        imageOverlay = rootView
                .findViewById(R.id.flexible_space_image_overlay);

        titleView = (TextView) rootView.findViewById(R.id.flexible_space_title);
        rightTextView = (TextView) rootView.findViewById(R.id.flexible_space_right_text);
        actionBarShadow = rootView.findViewById(R.id.action_bar_shadow);
        actionBarFakeShadow = rootView.findViewById(R.id.action_bar_fake_shadow);

        statusBarSpacer = (ImageView) rootView.findViewById(R.id.transparent_status_bar_spacer);
        // Before Lollipop the spacer is removed and statusBarHeight keeps its default 0, so each
        // status bar term in the header math drops out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup parent = (ViewGroup)statusBarSpacer.getParent();
            parent.removeView(statusBarSpacer);
            statusBarSpacer = null;
        } else {
            statusBarHeight = activity.displayInfo.getStatusBarHeight();
        }

        ImageLoader.loadImage(new StringBuilder().append("flexible_")
                .append(imageFile).append(ImageLoader.getImageSuffix(activity))
                .append(".webp").toString(), (ImageView)imageView);

        // Header image height: derived from the image aspect ratio and the
        // screen width in landscape, from a fixed dimension otherwise.

        actionBarHeight = activity.displayInfo.getActionBarHeight();

        if (activity.displayInfo.isLandscape()) {
            int screenWidth = activity.displayInfo.getScreenWidth();

            // Multiplies before dividing, in integer math: a 9:16 ratio and a screen 1920 px wide
            // give 1920*9/16 = 1080.
            imageHeight = (screenWidth * resources().getInteger(R.integer.flexibleSpace_ImageRatioH)) /
                          resources().getInteger(R.integer.flexibleSpace_ImageRatioW);
        } else {
            // In portrait the status bar height is added, so the image also reaches under the
            // transparent status bar.
            imageHeight = statusBarHeight +
                          resources().getDimensionPixelSize(R.dimen.flexibleSpace_height);
        }

        // The toolbar starts transparent; onScrollChanged makes it opaque only once the header has
        // fully collapsed.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // The image, its overlay and both spacers all get imageHeight, so the content starts right
        // below the header. Reassigning the params is what requests a new layout; changing the
        // height field alone does not.
        imageView.getLayoutParams().height = imageHeight;
        imageView.setLayoutParams(imageView.getLayoutParams());
        imageOverlay.getLayoutParams().height = imageHeight;
        imageOverlay.setLayoutParams(imageOverlay.getLayoutParams());
        imageOverlay.setBackgroundColor(backgroundColor);

        View spacerView = rootView.findViewById(R.id.flexible_space_content_spacer);
        spacerView.getLayoutParams().height = imageHeight;
        spacerView.setLayoutParams(spacerView.getLayoutParams());

        View titleSpacerView = rootView.findViewById(R.id.flexible_space_title_space);
        titleSpacerView.getLayoutParams().height = imageHeight;
        titleSpacerView.setLayoutParams(titleSpacerView.getLayoutParams());

        // The text size is doubled here, and onScrollChanged scales the view by half of its
        // factor. The title is therefore drawn at its original size when collapsed and at
        // titleScale times that size when expanded.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize()*2);
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        if (activity.displayInfo.isLandscape()) {
            // (w/2)*2 only rounds the width down to an even number, so 1081 gives 1080 and the
            // title may span the full width; in portrait (w/3)*2 gives about two thirds, so 1080
            // gives 720.
            params.width = (activity.displayInfo.getScreenWidth()/2)*2;
        } else {
            params.width = (activity.displayInfo.getScreenWidth()/3)*2;
        }
        titleView.setLayoutParams(params);

        setTitleText(getTitle());
        // The toolbar's own title and subtitle are cleared because the large title view takes
        // their place.
        activity.setTitle(null);
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);

        titlePaddingBottom = resources()
                .getDimensionPixelSize(R.dimen.flexibleSpace_title_paddingBottom);
        // The horizontal gap between the title's padding in the action bar and in the expanded
        // header; onScrollChanged starts the title shifted by -titleOffsetX and slides it back to
        // 0.
        titleOffsetX = resources()
                .getDimensionPixelSize(R.dimen.flexibleSpace_titleInActionBar_paddingLeft)
             - resources()
                .getDimensionPixelSize(R.dimen.flexibleSpace_title_paddingLeft);
        titleScale = ThemeUtils.getFloat(activity, R.dimen.flexibleSpace_title_scale);

        String subtitle = getSubtitle();
        // The separate subtitle view is only used in landscape or on screens at least 600dp wide;
        // elsewhere setTitleText puts the subtitle in front of the title. The view is looked up
        // once and is cleared in onDestroyView.
        if (subtitle != null && (activity.displayInfo.isLandscape() || activity.displayInfo.getSmallestWidthDp() >= 600)) {
            if (subtitleView == null) {
                subtitleView = (TextView) rootView.findViewById(R.id.flexible_space_subtitle);
            }
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }

        subtitlePaddingBottom = resources()
                .getDimensionPixelSize(R.dimen.flexibleSpace_subtitle_paddingBottom);
        subtitleOffsetX = resources()
                .getDimensionPixelSize(R.dimen.flexibleSpace_subtitleInActionBar_paddingLeft)
             - resources()
                .getDimensionPixelSize(R.dimen.flexibleSpace_subtitle_paddingLeft);
        subtitleScale = ThemeUtils.getFloat(activity, R.dimen.flexibleSpace_subtitle_scale);

        // Example: imageHeight 600, actionBarHeight 168 and statusBarHeight 72 give a range of
        // 360, and minTitleScroll = max(0, 360 - 252) = 108, the scroll at which the title starts
        // to slide.
        flexibleSpaceRange = imageHeight - actionBarHeight - statusBarHeight;
        minTitleScroll = (int)Math.max(0, flexibleSpaceRange - (actionBarHeight * 1.5f));

        // These minimum heights limit how far the header may collapse when the content is too
        // short; see adjustedHeadersHeight in onScrollChanged.
        minContentHeight = statusBarHeight + resources()
                .getDimensionPixelSize(R.dimen.flexibleSpace_contentTooShort_minHeight);
        minContentHeightWithSubtitle = statusBarHeight + resources()
                .getDimensionPixelSize(R.dimen.flexibleSpaceWithSubtitle_contentTooShort_minHeight);

        scrollView = (ObservableScrollView)rootView.findViewById(R.id.observableScrollView);
        scrollView.setScrollViewCallbacks(this);

        // Re-applies the header only when updateScrollRange reports a new maximum, so ordinary
        // layout passes do not recompute the header views.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (updateScrollRange()) {
                    onScrollChanged(scrollView.getScrollY(), false, false);
                }
            }
        };

        // The listener watches the scroll view's single child, whose height follows the content,
        // and is removed when that child leaves the window.
        View content = scrollView.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                scrollView.getChildAt(0).getViewTreeObserver()
                    .removeOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewAttachedToWindow(View v) {}
        });

        // restoreScroll reads the title baseline and view heights, so it is handed to a
        // LayoutReadyListener on the scroll view rather than being called here.
        View layoutView = scrollView;
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutReadyListener(layoutView,
                new Runnable() {
                    @Override
                    public void run() {
                        restoreScroll(FlexibleSpaceFragment.this);
                    }
                }));

        // The refresh indicator's end position is 20dp below the action bar and status bar.
        swipeRefresh.setProgressViewEndTarget(false,
                activity.displayInfo.dpToPx(20.0f) + actionBarHeight + statusBarHeight);
    }

    /**
     * Same setup, plus a fixed background that onScrollChanged slides with the header; the
     * content's background is removed so that view shows through behind it.
     */
    public void setupFixedBackground(String imageFile) {
        setupFlexibleSpace(imageFile);

        fixedBackground = rootView
                .findViewById(R.id.fixed_background);

        fixedBackground.setVisibility(View.VISIBLE);
        contentView.setBackground(null);
    }

    /**
     * Returns true only when maxScrollRange changed, which lets callers skip redundant header
     * updates. For a scroll view the range is child height minus view height, floored at 0, so
     * 2400 - 1800 gives 600; otherwise it is the RecyclerView's total scroll range.
     */
    public final boolean updateScrollRange() {
        if (scrollableHeight > 0) {
            int previous = maxScrollRange;

            if (scrollView != null) {
                maxScrollRange = Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
            } else {
                maxScrollRange = recyclerView.computeVerticalScrollRange();
            }

            // For example, a range of 200 against a scrollableHeight of 360 means the content
            // cannot collapse the header.
            contentTooShort = maxScrollRange < scrollableHeight;

            return maxScrollRange != previous;
        }

        return false;
    }

    /**
     * With fadeTitleEnabled on wide screens, scrollableHeight is the full range. Otherwise it is
     * the header height minus half the title baseline, the title padding, a quarter of the action
     * bar height and the status bar. Setting it to a positive value is what turns on
     * updateScrollRange.
     */
    public static void restoreScroll(FlexibleSpaceFragment self) {
        if (self.fadeTitleEnabled && (self.activity.displayInfo.isLandscape() || self.activity.displayInfo.getSmallestWidthDp() >= 600)) {
            self.scrollableHeight = (int)self.flexibleSpaceRange;
        } else {
            self.scrollableHeight = self.imageHeight -
                                    self.titleView.getBaseline()/2 -
                                    self.titlePaddingBottom -
                                    self.actionBarHeight/4 -
                                    self.statusBarHeight;
        }
        // Must follow the assignment above; earlier calls return without setting maxScrollRange.
        self.updateScrollRange();

        int scroll;

        // A value read in onCreateView wins. The header is updated first, then the view scrolls to
        // the value clamped to maxScrollRange, and restoredScroll is reset to -1 so it applies
        // only once.
        if (self.restoredScroll >= 0) {
            self.onScrollChanged(self.restoredScroll, false, false);
            scroll = self.restoredScroll > self.maxScrollRange
                   ? self.maxScrollRange : self.restoredScroll;
            if (self.scrollView != null) {
                self.scrollView.scrollTo(0, scroll);
            } else if (self.recyclerView != null) {
                self.recyclerView.scrollTo(0, scroll);
            }
            self.restoredScroll = -1;
        } else {
            // Otherwise the position remembered for this fragment class is used, clamped: 800 with
            // a maxScrollRange of 600 scrolls to 600.
            scroll = self.scrollPositions.getScrollPosition(self.getClass());
            scroll = scroll > self.maxScrollRange ? self.maxScrollRange
                     : scroll;
            if (scroll > 0) {
                if (self.scrollView != null) {
                    self.scrollView.scrollTo(0, scroll);
                } else if (self.recyclerView != null) {
                    self.recyclerView.scrollTo(0, scroll);
                }
            } else {
                // No scroll is issued in this branch, so the header is laid out for the top
                // directly.
                self.onScrollChanged(0, false, false);
            }
        }
    }

    /**
     * The view is not forced visible while onScrollChanged has faded it below 0.05 alpha or while
     * hideRightText is set, so a scrolled header keeps it hidden.
     */
    public void setRightText(CharSequence text, int iconResId,
            android.view.View.OnClickListener onClickListener) {
        // Show the right text unless it is faded out or hidden
        if (rightTextView.getAlpha() >= 0.05f && !hideRightText) {
            rightTextView.setVisibility(View.VISIBLE);
        }

        rightTextView.setText(text);
        // The icon goes to the start position, index 0, which is the only drawable the tint below
        // touches.
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        // A null listener leaves any earlier listener in place but marks the view non-clickable.
        if (onClickListener != null) {
            rightTextView.setOnClickListener(onClickListener);
        } else {
            rightTextView.setClickable(false);
        }
        int rightDrawableTint = ThemeUtils.getColorAttr(activity,
                R.attr.App_FlexibleSpaceRightTextDrawableTint);
        // A theme value of 0 means no tint; SRC_IN recolours the icon's opaque pixels with the
        // tint colour.
        if (rightDrawableTint != 0 && rightTextView.getCompoundDrawables()[0] != null) {
            rightTextView.getCompoundDrawables()[0].setColorFilter(
                rightDrawableTint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * On small portrait screens, subtitle A and title B give "A • B"; elsewhere only the title is
     * shown, because the subtitle view is used there instead.
     */
    public void setTitleText(String title) {
        // On small portrait screens the subtitle is shown in front of the title
        titleView.setText(new StringBuilder().append(
                activity.displayInfo.isPortrait() && activity.displayInfo.getSmallestWidthDp() < 600 && getSubtitle() != null
                        ? getSubtitle() + " \u2022 " : "")
                .append(title).toString());
    }

    /**
     * Also the ScrollCallbacks entry point for the observable scroll view; the RecyclerView
     * listeners and restoreScroll call it directly.
     */
    @Override
    public void onScrollChanged(int currentScroll, boolean firstScroll,
            boolean animate) {
        // Check pre-conditions
        if (!isAdded() || activity == null || activity.displayInfo == null) {
            return;
        }

        // Sanitize the current scroll value
        currentScroll = currentScroll > maxScrollRange ? maxScrollRange
                      : currentScroll;

        // Enable the swipe-to-refresh widget only when the content is at its
        // top, disable it as soon as the header has moved
        if (currentScroll == 0 && isAtTop()
                && !swipeRefresh.isEnabled()) {
            // Enabling waits 200 ms; disabling is skipped while a refresh is in progress.
            rootView.postDelayed(() -> swipeRefresh.setEnabled(true), 200);
        } else if (currentScroll > 0
                && swipeRefresh.isEnabled()) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setEnabled(false);
            }
        }

        // If the content is too short, the header stops moving once the
        // scroll passes the adjusted header height.
        int adjustedScroll = currentScroll;
        boolean atBottom = false;
        int adjustedHeadersHeight = 0;
        // Example: imageHeight 600 and minContentHeight 360 give adjustedHeadersHeight 240. Any
        // scroll past 240 sets atBottom, which freezes the blur, parallax, alphas and title
        // position at their values for 240.
        if (contentTooShort) {
            adjustedHeadersHeight = Math.max(0, imageHeight -
                    (subtitleView != null ? minContentHeightWithSubtitle : minContentHeight));
            if (currentScroll > adjustedHeadersHeight) {
                atBottom = true;
            }
        }
        // Update the image blur
        if (atBottom) {
            ((Blurable) imageView).blurRadius =
                (adjustedHeadersHeight + 1)/2;
            imageView.invalidate();
        } else {
            ((Blurable) imageView).blurRadius =
                    (adjustedScroll + 1)/2;
            imageView.invalidate();
        }
        // Parallax of image and overlay
        if (atBottom) {
            imageOverlay.setTranslationY(-adjustedHeadersHeight);
            imageView.setTranslationY(-adjustedHeadersHeight / 2);
        } else {
            int range = (int)-flexibleSpaceRange;
            imageOverlay.setTranslationY(
                    ScrollMath.clamp(-adjustedScroll, range, 0));
            imageView.setTranslationY(
                    ScrollMath.clamp(-adjustedScroll / 2, range, 0));
        }
        // With a scroll view, once pinned, the fake shadow moves down by how far the scroll passes
        // adjustedHeadersHeight, which keeps it under the frozen header.
        if (scrollView != null) {
            // Change the fake shadow under the wrapper scroll view
            if (atBottom) {
                actionBarFakeShadow.setTranslationY(adjustedScroll-adjustedHeadersHeight);
            } else if (actionBarFakeShadow.getTranslationY() != 0) {
                actionBarFakeShadow.setTranslationY(0);
            }
        } else {
            // Move the fake action bar shadow with the content
            actionBarFakeShadow.setTranslationY(-adjustedScroll);
        }
        // Move background view
        if (fixedBackground != null) {
            if (contentTooShort) {
                if (activity.displayInfo.isLandscape() || activity.displayInfo.getSmallestWidthDp() >= 600) {
                    fixedBackground.setTranslationY(
                            ScrollMath.clamp(imageHeight - currentScroll,
                                    subtitleView != null ? minContentHeightWithSubtitle : minContentHeight,
                                    imageHeight));
                }
            } else {
                fixedBackground.setTranslationY(
                        ScrollMath.clamp(imageHeight - currentScroll,
                                actionBarHeight + statusBarHeight, imageHeight));
            }
        }
        // Change alpha of overlay
        imageOverlay.setAlpha(
                ScrollMath.clamp(
                        (float) ((atBottom ? adjustedHeadersHeight : adjustedScroll))
                                / flexibleSpaceRange, 0, 1));
        // Change alpha of status bar spacer
        if (statusBarSpacer != null) {
            statusBarSpacer.setAlpha(
                    ScrollMath.clamp(
                            (float) ((atBottom ? adjustedHeadersHeight : adjustedScroll))
                                    / flexibleSpaceRange, 0, 1));
        }
        // Scale title text (its text size was doubled, hence the halving)
        float scale = ((float) 1
                + ScrollMath.clamp(
                        (flexibleSpaceRange - (atBottom ? adjustedHeadersHeight
                                : adjustedScroll)) / flexibleSpaceRange, 0,
                        titleScale - 1)) * 0.5f;

        // Pivot at the top-left corner, so scaling keeps the start edge and top in place; the
        // translations below rely on this.
        titleView.setPivotX(0);
        titleView.setPivotY(0);
        titleView.setScaleX(scale);
        titleView.setScaleY(scale);

        // Translate title text
        int maxTitleTranslation = -titleOffsetX;
        int titleTranslationX = -titleOffsetX;

        // With titleOffsetX 48, minTitleScroll 108 and range 360, a scroll of 234 adds 48*126/252
        // = 24 and gives -24, while a scroll of 360 gives 0. The compound assignment truncates the
        // float result to int.
        if (!contentTooShort && currentScroll >= minTitleScroll) {
            maxTitleTranslation += titleOffsetX * (currentScroll - minTitleScroll) /
                    (flexibleSpaceRange - minTitleScroll);
            titleTranslationX = maxTitleTranslation;
        }

        // Math.min keeps the title from moving right of its laid-out position when the scroll goes
        // past the range.
        int titleX = Math.min(0, (int) titleTranslationX);
        titleView.setTranslationX(titleX);

        // Translate title text
        int scaledTitleBaseline = (int)(titleView.getBaseline()*scale);
        int titleTranslationY = imageHeight - scaledTitleBaseline -
                titlePaddingBottom -
                statusBarHeight -
                (atBottom ? adjustedHeadersHeight : adjustedScroll);

        titleTranslationY = Math.max(actionBarHeight/4, titleTranslationY);

        titleView.setTranslationY(titleTranslationY+statusBarHeight);

        // Set title alpha
        if ((activity.displayInfo.isLandscape() || activity.displayInfo.getSmallestWidthDp() >= 600) && !contentTooShort && fadeTitleEnabled) {
            if (currentScroll >= flexibleSpaceRange/1.1f) {
                titleView.setAlpha(Math.max(0, 1-(ScrollMath.clamp(((1.1f*currentScroll-flexibleSpaceRange)/(flexibleSpaceRange*(1.1f-1))), 0, 1)*1.5f)));
            } else {
                titleView.setAlpha(1);
            }
        } else {
            titleView.setAlpha(1);
        }

        // Right text view
        if (rightTextView.getVisibility() != View.GONE) {
            // Aligns the right text's baseline with the scaled title's baseline.
            int rightTextTranslationY = titleTranslationY +
                    scaledTitleBaseline -
                    rightTextView.getBaseline() + statusBarHeight;
            rightTextView.setTranslationY(rightTextTranslationY);

            // Set right text alpha
            int fadeThreshold = activity.displayInfo.isLandscape() ? 2 : 4;
            if (currentScroll >= flexibleSpaceRange/fadeThreshold &&
               (!activity.displayInfo.isLandscape() && activity.displayInfo.getSmallestWidthDp() < 600 ||
                !contentTooShort)) {
                rightTextView.setAlpha(
                        Math.max(0, 1-(ScrollMath.clamp(((
                                (atBottom ? adjustedHeadersHeight
                                        : adjustedScroll)*fadeThreshold - flexibleSpaceRange)/(flexibleSpaceRange*(fadeThreshold-1))), 0, 1)*1.5f)));
            } else {
                rightTextView.setAlpha(1);
            }

            // Near-transparent text is made INVISIBLE, so it keeps its space but takes no touches;
            // setRightText uses the same 0.05 cutoff.
            if (rightTextView.getAlpha() < 0.05f) {
                rightTextView.setVisibility(View.INVISIBLE);
            } else if (!hideRightText) {
                rightTextView.setVisibility(View.VISIBLE);
            }
        }

        // Scale subtitle text
        if (subtitleView != null && (
            activity.displayInfo.isLandscape() || activity.displayInfo.getSmallestWidthDp() >= 600
        )) {
            // Both branches take the scale from subtitleScale at scroll 0 to 1 at the full range,
            // so 1.4 gives 1.2 halfway; the clamp bounds are swapped for scales below 1. With
            // too-short content the scale stays at subtitleScale.
            scale = (float) subtitleScale;
            if (scale >= 1) {
                if (!contentTooShort) {
                    scale = (float) 1
                            + ScrollMath
                            .clamp((flexibleSpaceRange - currentScroll)
                                    / flexibleSpaceRange, 0,
                                    scale - 1);
                }
            } else {
                if (!contentTooShort) {
                    scale = (float) 1
                            + ScrollMath.clamp((currentScroll - flexibleSpaceRange)
                            / flexibleSpaceRange, scale-1, 0);
                }
            }

            // Translate subtitle text
            maxTitleTranslation = -subtitleOffsetX;
            int subtitleTranslationX = -subtitleOffsetX;

            if (!contentTooShort && currentScroll >= minTitleScroll) {
                maxTitleTranslation += subtitleOffsetX * (currentScroll - minTitleScroll) /
                        (flexibleSpaceRange - minTitleScroll);
                subtitleTranslationX = maxTitleTranslation;
            }

            subtitleView.setPivotX(0);
            subtitleView.setPivotY(0);
            subtitleView.setScaleX(scale);
            subtitleView.setScaleY(scale);

            titleX = Math.min(0, subtitleTranslationX);
            subtitleView.setTranslationX(titleX);

            // Translate subtitle text
            int subtitleTranslationY = Math.max(0, imageHeight -
                    (int)(subtitleView.getBaseline()*scale) -
                    subtitlePaddingBottom -
                    statusBarHeight -
                    (atBottom ? adjustedHeadersHeight : adjustedScroll));

            subtitleView.setTranslationY(subtitleTranslationY+statusBarHeight);

            // Set subtitle alpha
            if (!contentTooShort && !fadeTitleEnabled) {
                if (currentScroll >= flexibleSpaceRange/3) {
                    subtitleView.setAlpha(Math.max(0, 1-(ScrollMath.clamp(((3*currentScroll-flexibleSpaceRange)/(2*flexibleSpaceRange)), 0, 1)*1.5f)));
                } else {
                    subtitleView.setAlpha(1);
                }
            } else {
                subtitleView.setAlpha(1);
            }

        }

        // Once the flexible space of this header is reached, the action bar
        // background becomes opaque
        if (toolbar != null) {
            // Only a full collapse with content that can scroll far enough gives the opaque
            // background colour; otherwise the same colour is used at alpha 0.
            if (!contentTooShort &&
                adjustedScroll >= flexibleSpaceRange) {
                // Fully opaque
                toolbar.setBackgroundColor(
                        ScrollMath.colorWithAlpha(1, backgroundColor));
            } else {
                // Transparent
                toolbar.setBackgroundColor(
                        ScrollMath.colorWithAlpha(0, backgroundColor));
            }
        }

        // Once the flexible space of this header is reached, the real action
        // bar shadow replaces the fake one
        if (!contentTooShort &&
            adjustedScroll >= flexibleSpaceRange) {
            // The real shadow view may be absent from the layout, hence the null check.
            if (actionBarShadow != null) {
                actionBarShadow.setVisibility(View.VISIBLE);
            }
            actionBarFakeShadow.setVisibility(View.INVISIBLE);
        } else {
            if (actionBarShadow != null) {
                actionBarShadow.setVisibility(View.GONE);
            }
            actionBarFakeShadow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getScrollOffset() {
        // For a RecyclerView, imageHeight is added, matching the values the RecyclerView listeners
        // pass to onScrollChanged; with neither view the result is 0.
        if (scrollView != null) {
            return scrollView.getCurrentScrollY();
        } else if (recyclerView != null) {
            return recyclerView.computeVerticalScrollOffset() + imageHeight;
        }
        return 0;
    }

    @Override
    public boolean isAtTop() {
        // Both the base class check and an offset of exactly 0 are required; onScrollChanged uses
        // this to re-enable swipe-to-refresh.
        return super.isAtTop() && getScrollOffset() == 0;
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super builds the view, so restoreScroll can find it; restoreScroll
            // treats a negative value as no saved value.
            restoredScroll = savedInstanceState.getInt("scrollValue");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The layout listener has to be removed manually
        if (scrollView != null) {
            scrollView.getChildAt(0)
                      .getViewTreeObserver()
                      .removeOnGlobalLayoutListener(layoutListener);
        } else if (recyclerView != null) {
            recyclerView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
        // Cleared so the next setupFlexibleSpace looks the subtitle up in the new view tree.
        subtitleView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current scroll value of whatever we are displaying
        int scroll = getScrollOffset();
        // Stored under the key that onCreateView reads back.
        savedInstanceState.putInt("scrollValue", scroll);
        super.onSaveInstanceState(savedInstanceState);
    }

}
