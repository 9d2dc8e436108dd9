/*
 * Robolectric tests of the full-screen image screen. They cover showing a file or a path with or
 * without a title, and the error state for missing images. They check that pinching and back
 * presses drive fullscreen, where the action bar and the title hide together, and they exercise
 * the share menu item. Screens are hosted through Example's helpers, and the latest host is kept
 * in host, which bars and share read.
 */
package fr.zenberel.modules.common.ui;

import static android.view.MotionEvent.*;
import static fr.zenberel.modules.common.ui.Example.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent.PointerCoords;
import android.view.View;

import fr.zenberel.modules.common.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageFragmentTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<HostActivity> host;

    private File image() throws Exception {
        File file = folder.newFile();
        // An all-black 40 by 20 PNG, so a decoded drawable 40 wide shows that the file was loaded.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private FullScreenImageFragment show(FullScreenImageFragment screen) throws Exception {
        host = host(screen);
        settle(() -> !state(screen).equals("loading"));
        return screen;
    }

    private FullScreenImageFragment showTitled() throws Exception {
        return show(FullScreenImageFragment_.builder().file(image()).title("Sunset").build());
    }

    private String bars(FullScreenImageFragment screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads as "actionBarShowing titleShown": "true true" outside fullscreen and "false false"
        // in it.
        return host.get().getSupportActionBar().isShowing() + " " + screen.titleText.isShown();
    }

    /** Two fingers on the view's top edge, spans apart in turn: down, moves, up. */
    private static void pinch(View view, float... spans) {
        PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
        for (int i = 0; i < spans.length; i++) {
            // The two pointers sit symmetrically about the horizontal centre, so their distance is
            // the span and the focus stays fixed.
            coords[0].x = (view.getWidth() - spans[i]) / 2;
            coords[1].x = (view.getWidth() + spans[i]) / 2;
            // The first event puts the second pointer down, the middle ones move and the last one
            // lifts it. The final span is therefore listed twice, so that a move reaches it before
            // the lift.
            int action = i == 0 ? ACTION_POINTER_DOWN : i < spans.length - 1 ? ACTION_MOVE : ACTION_POINTER_UP;
            // Pointer index 1 goes in the action bits, and the event time i advances by 1 ms per
            // event.
            view.dispatchTouchEvent(obtain(0, i, action | 1 << ACTION_POINTER_INDEX_SHIFT, 2, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void fileImageShowsWithItsTitleOrNone() throws Exception {
        FullScreenImageFragment screen = FullScreenImageFragment_.builder().file(image()).title("Sunset").build();
        host = host(screen);
        // Loading must show first, since the image is not yet decoded when host returns.
        assertEquals("loading", state(screen));
        settle(() -> !state(screen).equals("loading"));
        assertEquals("data", state(screen));
        assertEquals(40, screen.pictureImage.getDrawable().getIntrinsicWidth());
        assertEquals("Sunset", screen.titleText.getText().toString());
        assertEquals("true true", bars(screen));
        // An empty title hides the title text while the action bar still shows.
        assertEquals("true false", bars(show(FullScreenImageFragment_.builder().file(image()).title("").build())));
    }

    @Test
    public void urlAsAbsolutePathShowsAndAFailedLoadShowsTheError() throws Exception {
        assertEquals("data", state(show(FullScreenImageFragment_.builder().url(image().getPath()).build())));
        // A missing file and an empty url both end in the error state, with its message.
        assertEquals("error: Could not load this content", state(show(FullScreenImageFragment_.builder().url(folder.getRoot() + "/none.png").build())));
        assertEquals("error: Could not load this content", state(show(FullScreenImageFragment_.builder().url("").build())));
    }

    @Test
    public void zoomingPastTheMinimumIsFullscreen() throws Exception {
        FullScreenImageFragment screen = showTitled();
        // Growing spans raise the zoom above minZoom, which hides both bars; shrinking back to 200
        // brings it to minZoom again and shows them again.
        pinch(screen.pictureImage, 200, 250, 300, 300);
        assertEquals("false false", bars(screen));
        pinch(screen.pictureImage, 300, 250, 200, 200);
        assertEquals("true true", bars(screen));
    }

    @Test
    public void backLeavesFullscreenFirstAndStopRestoresTheTitle() throws Exception {
        FullScreenImageFragment screen = showTitled();
        screen.pictureImage.setZoom(2);
        // With the zoom at 2, the screen handles the first back press: it returns to minZoom and
        // shows the bars, and the activity stays. The second press is not handled, so it reaches
        // the activity, which finishes.
        host.get().getOnBackPressedDispatcher().onBackPressed();
        assertFalse(host.get().isFinishing());
        assertEquals("true true", bars(screen));
        assertEquals(screen.pictureImage.getMinZoom(), screen.pictureImage.getCurrentZoom(), 0);
        host.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(host.get().isFinishing());

        screen.pictureImage.setZoom(2);
        // Stopping the host while zoomed must leave the title visible.
        host.pause().stop();
        assertEquals(View.VISIBLE, screen.titleText.getVisibility());
    }

    private Intent share() {
        shadowOf(host.get()).clickMenuItem(R.id.menuShare);
        // The activity started is the chooser, and the send intent sits inside it as EXTRA_INTENT.
        return shadowOf(host.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheStoredFileOrTheUrl() throws Exception {
        File file = image();
        show(FullScreenImageFragment_.builder().file(file).build());
        Intent send = share();
        assertEquals("image/*", send.getType());
        assertEquals("content://fr.zenberel.modules.common.fileprovider/external/Pictures/" + file.getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        show(FullScreenImageFragment_.builder().url("http://localhost/picture.png").title("Sunset").build());
        send = share();
        assertEquals("text/plain Sunset http://localhost/picture.png",
                send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
