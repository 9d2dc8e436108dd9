/*
 * Robolectric tests of WebViewFragment built through WebViewFragment_. They check that arguments
 * reach the fields across recreation. They drive the loading, content and error states through the
 * WebView's client, and they call load, displayError and showToast from another thread. They also
 * check that redirectDataModel pops the back stack before the host opens the target.
 */
package fr.zenberel.modules.common.ui;

import static fr.zenberel.modules.common.ui.Example.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private static final String PAGE = "http://localhost/page";
    /**
     * This is a field initialiser, so the new instance JUnit makes for each test hosts a fresh
     * screen with every argument set.
     */
    private final ActivityController<HostActivity> host = host(WebViewFragment_.builder().url(PAGE).sourceId(7)
            .overrideTitle("Title").topImage("top.png").moduleMessage(new LocalizedString(Collections.singletonMap("fr", "Bonjour")))
            .isCustomizable(true).analytics("stats").openWithoutAnimation(true).themeId(3).network(new Network()).build());

    private WebViewFragment screen() {
        // Looked up anew on each call, since recreate replaces the fragment instance.
        return (WebViewFragment) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private WebView webView() {
        return screen().requireView().findViewById(R.id.webView);
    }

    /** Calls from another thread, then runs what the call posted to the main thread. */
    private static void onOtherThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        // join ensures the call has run before the main looper is idled.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void argumentsReachTheFieldsAndThePageLoads() {
        // Recreating in the loop's update step checks that the arguments come back from the saved
        // bundle and that the new view loads the page again.
        for (int i = 0; i < 2; i++, host.recreate()) {
            WebViewFragment s = screen();
            assertEquals(PAGE + " 7 Title top.png Bonjour true stats true 3 true", s.url + " " + s.sourceId + " "
                    + s.overrideTitle + " " + s.topImage + " " + s.moduleMessage.texts.get("fr") + " " + s.isCustomizable + " "
                    + s.analytics + " " + s.openWithoutAnimation + " " + s.themeId + " " + (s.network != null));
            assertEquals(PAGE, shadowOf(webView()).getLastLoadedUrl());
        }

        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // The client the screen installed is called directly, in place of real page events.
        client.onPageStarted(webView(), PAGE, null);
        assertEquals("loading", state(screen()));
        client.onPageFinished(webView(), PAGE);
        assertEquals("data", state(screen()));
    }

    @Test
    public void loadFromAnyThreadButNotWithoutAView() throws Exception {
        WebView webView = webView();
        onOtherThread(() -> screen().load("http://localhost/next"));
        assertEquals("http://localhost/next", shadowOf(webView).getLastLoadedUrl());

        WebViewFragment screen = screen();
        // After detaching, the view is gone, so a later load must not reach the old WebView.
        host.get().getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        screen.load("http://localhost/dropped");
        assertEquals("http://localhost/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void errorAndToastFromAnyThread() throws Exception {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        client.onPageStarted(webView(), PAGE, null);
        client.onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "not found", PAGE);
        // The end that follows an error must leave the error showing.
        client.onPageFinished(webView(), PAGE);
        assertEquals("error: Could not load this content", state(screen()));

        client.onPageStarted(webView(), PAGE, null);
        onOtherThread(() -> {
            screen().displayError();
            screen().showToast("Saved", Toast.LENGTH_SHORT);
        });
        // displayError after a fresh start, called from another thread, still shows the error, and
        // the toast is shown.
        assertEquals("error: Could not load this content", state(screen()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redirectGoesBackThenTheHostOpens() throws Exception {
        FragmentManager fragments = host.get().getSupportFragmentManager();
        for (int i = 0; i < 3; i++) {
            // Three screens, each pushed onto the back stack, give three entries; popping two in
            // the redirect leaves one.
            fragments.beginTransaction().replace(android.R.id.content, WebViewFragment_.builder().url(PAGE).build()).addToBackStack(null).commit();
            fragments.executePendingTransactions();
        }
        BaseItem dataModel = new BaseItem();
        Action action = new Action();
        WebViewFragment screen = screen();
        onOtherThread(() -> screen.redirectDataModel(dataModel, 2, action));
        assertEquals(1, fragments.getBackStackEntryCount());
        // Identity checks: the host receives the very objects that were passed in.
        assertSame(dataModel, host.get().openedDataModel);
        assertSame(action, host.get().openedAction);
    }
}
