/*
 * Builds a full-screen dialog whose main content stays hidden until its background image load
 * ends, whether it succeeds or fails. Subclasses can override createOverlayView to insert a view
 * at the front of the content layout, and onContentCreated to finish setup. onContentCreated runs
 * last, after the root view is inflated and the close button is wired, so subclass code can look
 * up views there.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalberio.completerhythmtrainer.R;

import unnamed.ActionClickListener;
import unnamed.ImageCallback;
import unnamed.ImageLoader;

public class FullScreenDialogFragment extends BaseFragment {

    public ViewGroup mainContentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_full_screen_dialog, container, false);

        mainContentLayout = (ViewGroup) rootView.findViewById(R.id.main_content_layout);
        // Both image callbacks reveal the content, so a failed background load still shows the
        // dialog rather than leaving it blank.
        mainContentLayout.setVisibility(View.INVISIBLE);

        View overlayView = createOverlayView(mainContentLayout);
        if (overlayView != null) {
            // Index 0 puts the overlay first in child order, so it is drawn beneath the layout's
            // existing children.
            mainContentLayout.addView(overlayView, 0);
        }

        ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.background_image);
        ImageLoader.loadImage("full_screen_dialog_background.jpg", backgroundImage, new ImageCallback() {
            @Override
            public void onSuccess() {
                mainContentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                mainContentLayout.setVisibility(View.VISIBLE);
            }
        });

        mainContentLayout.findViewById(R.id.ic_close).setOnClickListener(new ActionClickListener(6, this));

        onContentCreated(savedInstanceState);
        return rootView;
    }

    /**
     * The default null means no overlay is added.
     */
    public View createOverlayView(ViewGroup parent) {
        return null;
    }

    public void onContentCreated(Bundle savedInstanceState) {
    }

    @Override
    public final boolean hasActionBar() {
        return true;
    }

    @Override
    public final boolean canRefresh() {
        return false;
    }
}
