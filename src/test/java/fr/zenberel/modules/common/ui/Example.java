/*
 * Robolectric runner plus helpers the tests share. host puts a screen into a HostActivity, settle
 * waits for loading to end, and state reads what the screen's UIStateDelegate shows. run picks a
 * screen from system properties and hosts it. It prints the screen's state, the action bar, and
 * the title and image or the loaded URL. It then saves a screenshot of the whole window.
 */
package fr.zenberel.modules.common.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.BaseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: shows the screen that the README's command names in HostActivity, then prints what it
 * shows. The tests host their screens in HostActivity too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    /** The host's part: an activity with an action bar that shows a screen. */
    public static class HostActivity extends AppCompatActivity implements AbstractModuleFragment.Host {

        /**
         * Hold the last data model and action the screen redirected to, so the tests can compare
         * them by identity.
         */
        BaseItem openedDataModel;
        Action openedAction;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that AppCompat builds its decor with an
            // AppCompat theme and a support action bar, which the screens show and hide.
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
            // As Android does from an app's merged manifest
            Robolectric.setupContentProvider(PicassoProvider.class);
        }

        @Override
        public void openDataModel(BaseItem dataModel, Action action) {
            openedDataModel = dataModel;
            openedAction = action;
        }
    }

    static ActivityController<HostActivity> host(Fragment screen) {
        // setup takes the activity through create, start and resume and makes it visible.
        // commitNow then adds the screen at once, so its view exists when this returns.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return host;
    }

    /** Runs the main looper until settled, for 10 s at most. */
    static void settle(BooleanSupplier settled) throws InterruptedException {
        for (int i = 0; i < 1000 && !settled.getAsBoolean(); i++) {
            // The real sleep lets background work, such as decoding an image, make progress, while
            // advancing the looper runs what that work posts back. 1000 rounds of 10 ms give the
            // 10 s bound.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** @return what the screen's UIStateDelegate shows: loading, error and its message, or data */
    static String state(Fragment screen) {
        ViewGroup container = screen.requireView().findViewById(R.id.container);
        // Relies on UIStateDelegate appending the indicator and then the error text last. Loading
        // is checked first, and isShown also requires every parent to be visible.
        View loading = container.getChildAt(container.getChildCount() - 2);
        TextView error = (TextView) container.getChildAt(container.getChildCount() - 1);
        return loading.isShown() ? "loading" : error.isShown() ? "error: " + error.getText() : "data";
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("file"), image = System.getProperty("image"), page = System.getProperty("page");
        String title = System.getProperty("title");
        // file wins over image, which wins over page; if none is set, only the usage line is
        // printed.
        Fragment screen = file != null ? FullScreenImageFragment_.builder().file(new File(file)).title(title).build()
                : image != null ? FullScreenImageFragment_.builder().url(image).title(title).build()
                : page != null ? WebViewFragment_.builder().url(page).build() : null;
        if (screen == null) {
            System.out.println("usage: mvn -q test -Dtest=Example (-Dfile=PATH | -Dimage=URL_OR_PATH) [-Dtitle=TITLE] | -Dpage=URL");
            return;
        }
        HostActivity activity = host(screen).get();
        settle(() -> !state(screen).equals("loading"));
        // A further second of looper time lets delayed work posted after loading run before the
        // bars are read, as bars in the tests also does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("state: " + state(screen) + "\naction bar shows: " + activity.getSupportActionBar().isShowing());
        if (page != null) {
            System.out.println("web view loaded: " + shadowOf((WebView) screen.requireView().findViewById(R.id.webView)).getLastLoadedUrl());
        } else {
            View titleText = screen.requireView().findViewById(R.id.titleText);
            Drawable picture = ((FullScreenImageFragment) screen).pictureImage.getDrawable();
            System.out.println("title: " + (titleText.isShown() ? title : "(hidden)") + "\nimage: "
                    + (picture == null ? "none" : picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight()));
        }
        View window = activity.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size; the native graphics mode makes this
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect; the target folder must already
            // exist, or opening the stream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
