package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.SyncManager;

/**
 * Base class for the "popup box" screens of custom programs. It provides the
 * background image, the popup layout and the close button. Subclasses may
 * override <code>createContentView</code> and <code>setupContent</code> to
 * fill in the dialog.
 */
public class CustomProgramDialogFragment extends BaseFragment {

    public SyncManager user;
    public CustomProgramHelper programHelper;

    public ViewGroup contentContainer;

    /**
     * Creates the content view of this dialog, added at the top of the
     * container. None by default.
     *
     * @param container the container of this dialog's content
     * @return the new child view, or null
     */
    public View createContentView(ViewGroup container) {
        // By default the dialog adds no content view of its own.
        return null;
    }

    /**
     * Setup the widgets inside this dialog.
     *
     * @param savedInstanceState the bundle containing the state information.
     */
    public void setupContent(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Initialize services
        user = app.getSyncManager();
        programHelper = app.getCustomProgramHelper();

        rootView = inflater.inflate(R.layout.fragment_custom_program_dialog,
                container, false);

        // The container of this dialog's content
        contentContainer = (ViewGroup)rootView.findViewById(R.id.content);

        // Hidden until the background image has been handled
        contentContainer.setVisibility(View.INVISIBLE);

        // Add a top padding in Lollipop so that we don't overlap with the status
        // bar
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // The status bar height is added to the existing top padding so the content starts
            // below the status bar.
            contentContainer.setPadding(
                    contentContainer.getPaddingLeft(),
                    contentContainer.getPaddingTop() + activity.screenInfo.getStatusBarHeight(),
                    contentContainer.getPaddingRight(),
                    contentContainer.getPaddingBottom());
        }

        // Call the subclass to add its own child view
        View childView = createContentView(contentContainer);
        // The subclass view goes at index 0, ahead of the layout's own children. setupContent runs
        // later, so it can look up widgets from this view.
        if(childView != null) {
            contentContainer.addView(childView, 0);
        }

        // Load the background
        ImageLoader.load("custom_program_background.jpg",
                (ImageView)rootView.findViewById(R.id.background_image),
                new ImageLoader.LoadListener() {
            @Override
            public void onLoaded() {
                // Show the content of the popup
                contentContainer.setVisibility(View.VISIBLE);
            }

            // The content is shown on failure too, so a missing background never leaves the dialog
            // invisible.
            @Override
            public void onFailed() {
                // Show the content of the popup
                contentContainer.setVisibility(View.VISIBLE);
            }
        });

        // Setup the close button listener
        contentContainer.findViewById(R.id.ic_close).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });

        // Setup the content of the dialog
        setupContent(savedInstanceState);

        return rootView;
    }

    /**
     * Dialog screens don't show the back button.
     *
     * @return false
     */
    @Override
    public boolean shouldShowBackButton() {
        // Dialog screens close through their own close button instead.
        return false;
    }
}
