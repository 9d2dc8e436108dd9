/*
 * Checks that an OutlineTextView set up from XML attributes and one set up through setters measure
 * and draw the same. It also checks that measuring follows the mode of the spec.
 */
package fr.zenberel.modules.common.ui;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import fr.zenberel.modules.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.stream.IntStream;

/**
 * The NATIVE graphics mode renders text into bitmaps for real, which the pixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutlineTextViewTest {

    private static String measure(View view, int mode, int size) {
        view.measure(makeMeasureSpec(size, mode), makeMeasureSpec(size, mode));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    private static Bitmap draw(View view) {
        measure(view, EXACTLY, 100);
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void measuresAndDrawsTheOutlineThenTheText() {
        Context context = RuntimeEnvironment.getApplication();
        OutlineTextView inflated = new OutlineTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.outlineColor, "#ff0000").addAttribute(R.attr.outlineWidth, "8px")
                .addAttribute(R.attr.outlineCaps, "true").addAttribute(android.R.attr.textColor, "#0000ff")
                .addAttribute(android.R.attr.textSize, "40px").addAttribute(android.R.attr.text, "abc\u00df").build());
        OutlineTextView coded = new OutlineTextView(context);
        coded.setOutlineColor(Color.RED);
        coded.setOutlineWidth(8);
        coded.setTextColor(Color.BLUE);
        coded.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        coded.setText("ABCSS");

        String content = measure(inflated, UNSPECIFIED, 0);
        assertEquals(content, measure(coded, UNSPECIFIED, 0));
        // AT_MOST with room to spare keeps the content size, AT_MOST 5 caps the view at 5 by 5,
        // and EXACTLY gives the spec's size.
        assertEquals(content, measure(inflated, AT_MOST, 1000));
        assertEquals("5x5", measure(inflated, AT_MOST, 5));
        assertEquals("200x200", measure(inflated, EXACTLY, 200));

        Bitmap bitmap = draw(inflated);
        int[] pixels = new int[100 * 100];
        bitmap.getPixels(pixels, 0, 100, 0, 0, 100, 100);
        // Pixels of exact red and exact blue show that both the outline and the text are drawn in
        // their colours.
        assertTrue(IntStream.of(pixels).anyMatch(pixel -> pixel == Color.RED));
        assertTrue(IntStream.of(pixels).anyMatch(pixel -> pixel == Color.BLUE));
        // Equal bitmaps show that the caps, width and colours render alike whichever way they were
        // set.
        assertTrue(bitmap.sameAs(draw(coded)));
    }
}
