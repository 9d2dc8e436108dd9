/*
 * Web page screen whose WebViewClient drives the UIStateDelegate. A page start shows loading, the
 * page's end shows the content, and an error shows the error state. The failed flag keeps the end
 * that follows an error from hiding it.
 */
package fr.zenberel.modules.common.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Network;

/**
 * Shows the page at url in a WebView, with the loading state while the page loads and the error
 * state when it fails. Built through WebViewFragment_, which injects the arguments and calls
 * init() once the view exists.
 */
public class WebViewFragment extends AbstractModuleFragment {

    String url;
    Network network;

    private WebView webView;
    private UIStateDelegate stateDelegate;
    /** Set when the page fails, so that its end does not show it. */
    private boolean failed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    /**
     * Needs the view to exist. The delegate is built before the client is set, since the client's
     * callbacks use it, and the page loads last so that those callbacks are already in place.
     */
    void init() {
        stateDelegate = new UIStateDelegate(getView(), R.id.container);
        webView = getView().findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load starts as not failed, so an error from an earlier page does not
                // block this page's end.
                failed = false;
                setLoadingState(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // An error is followed by the page's end; without this check, that end would
                // replace the error with the content.
                if (!failed) {
                    setLoadingState(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                displayError();
            }
        });
        load(url);
    }

    public void load(String url) {
        webView.loadUrl(url);
    }

    protected void setLoadingState(boolean active) {
        stateDelegate.setState(active ? UIStateDelegate.UIState.LOADING : UIStateDelegate.UIState.DATA);
    }

    public void displayError() {
        stateDelegate.setState(UIStateDelegate.UIState.ERROR);
    }

    protected void showToast(String message, int duration) {
        Toast.makeText(getContext(), message, duration).show();
    }
}
