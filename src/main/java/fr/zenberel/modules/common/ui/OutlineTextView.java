/*
 * Draws its text twice: first as a stroke in the outline color, then filled in the normal text
 * color on top, so the stroke shows as a border around the glyphs. The outline width is kept both
 * in a field and as the stroke width of the view's paint, and both measuring and drawing add it to
 * the text size. Text is centred horizontally and can be upper-cased in both passes, so the
 * measured width matches what is drawn.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import fr.zenberel.modules.common.R;

public class OutlineTextView extends AppCompatTextView {

    private int   outlineColor;
    private int   outlineWidth;
    private boolean outlineCaps;
    private Rect  textBounds = new Rect();
    
    public OutlineTextView(Context context) {
        this(context, null);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Unset attributes give a transparent, zero-width outline without caps.
     */
    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        outlineColor = a.getColor(R.styleable.OutlineTextView_outlineColor, Color.TRANSPARENT);
        setInnerOutlineWidth(a.getDimensionPixelSize(R.styleable.OutlineTextView_outlineWidth, 0));
        outlineCaps = a.getBoolean(R.styleable.OutlineTextView_outlineCaps, false);
        a.recycle();
    }
    
    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        invalidate();
    }

    public void setOutlineWidth(int outlineWidth) {
        setInnerOutlineWidth(outlineWidth);
        invalidate();
    }
    
    /**
     * Sets the stroke width on the paint that onDraw uses; the constructor calls this without
     * invalidating because nothing has been drawn yet.
     */
    private void setInnerOutlineWidth(int width) {
        outlineWidth = width;
        getPaint().setStrokeWidth(width);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        String displayText = getText().toString();
        if (outlineCaps) {
        	displayText = displayText.toUpperCase();
        }
        getPaint().getTextBounds(displayText, 0, displayText.length(), textBounds);

        int width = textBounds.width() + outlineWidth;
        // Height is measured from the whole Latin alphabet rather than the current text, so text
        // with or without ascenders and descenders gets the same height.
        getPaint().getTextBounds("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", 0, 52, textBounds);
        int height = textBounds.height() + outlineWidth;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // EXACTLY keeps the parent size, AT_MOST clamps the text size to it, and UNSPECIFIED takes
        // the text size. For example, text 100px wide with a 4px outline needs 104px, and an
        // AT_MOST limit of 80 gives 80.
        if (widthMode == MeasureSpec.AT_MOST) {
            parentWidth = Math.min(width, parentWidth);
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            parentWidth = width;
        }
        
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            parentHeight = Math.min(height, parentHeight);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            parentHeight = height;
        }
        
        setMeasuredDimension(parentWidth, parentHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setTextAlign(Paint.Align.CENTER);
        String text = getText().toString();
        if (outlineCaps) {
        	text = text.toUpperCase();
        }
        
        // The baseline sits at the ascent's share of the height left after the outline. With
        // ascent -30, descent 10, height 44 and outline 4, this gives 30 * 40 / 40 = 30, and
        // adding half the outline puts the baseline at 32.
        float textHeight = Math.abs(paint.ascent()) * (getHeight()-outlineWidth) / (paint.descent() + Math.abs(paint.ascent()));
                
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawText(text, 0, text.length(), getWidth() / 2.0f, textHeight + (outlineWidth / 2.0f), paint);

        // The fill pass covers the inner half of the stroke, so only its outer half stays visible
        // as the outline.
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, 0, text.length(), getWidth() / 2.0f, textHeight + (outlineWidth / 2.0f), paint);
    }

}
