/*
 * Switches a container's children between content, a progress indicator and an error text by
 * changing their visibility. The constructor appends the two extra views. setState then shows only
 * the children that belong to the chosen state, and every child other than those two counts as
 * content.
 */
package fr.zenberel.modules.common.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.Logger;

/**
 * Shows, inside the view with the given id, either its content, a loading indicator or an error
 * message. The indicator and the message are added to that view.
 */
public class UIStateDelegate {

    public enum UIState { LOADING, DATA, ERROR }

    private final ViewGroup container;
    private final View loadingView;
    private final TextView errorView;

    public UIStateDelegate(View root, int containerId) {
        container = root.findViewById(containerId);
        loadingView = new ProgressBar(container.getContext());
        errorView = new TextView(container.getContext());
        errorView.setText(R.string.error);
        // These are added after the content, so they sit last, centred, and draw over it; the
        // tests read them as the last two children.
        container.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(UIState.DATA);
    }

    public void setState(UIState state) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            UIState shownIn = child == loadingView ? UIState.LOADING : child == errorView ? UIState.ERROR : UIState.DATA;
            // INVISIBLE rather than GONE keeps hidden children laid out, so the content keeps its
            // size while the indicator or the error shows.
            child.setVisibility(shownIn == state ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void error(Exception e) {
        Logger.warn("Error state", e);
        setState(UIState.ERROR);
    }
}
