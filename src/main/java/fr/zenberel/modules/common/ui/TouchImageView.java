/*
 * Pinch-zoom image view. A ScaleGestureDetector turns each pinch step into a scale factor, and
 * zoomTo clamps the resulting zoom and folds the change into zoomMatrix. onDraw applies that
 * matrix to the canvas before the ImageView draws its own fitted image. currentZoom and zoomMatrix
 * always change together, and the listener hears of every zoomTo call, even one that clamps to the
 * same value.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose image, fitted at first, zooms by pinch about the fingers, between minZoom (the
 * fitted image) and maxZoom.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnZoomListener {
        void notifyZoomChange();
    }

    private final float minZoom = 1, maxZoom = 4;
    private float currentZoom = minZoom;
    /** The zoom drawn on top of the fitted image. */
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private OnZoomListener onZoomListener;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors are relative to the previous step, so they multiply onto
                // currentZoom.
                zoomTo(currentZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    /** Zooms about the centre of the view. */
    public void setZoom(float zoom) {
        zoomTo(zoom, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        // For example, currentZoom 2 with factor 3 gives 6, which is clamped to 4. The matrix then
        // scales by 4 / 2 = 2 about the focus, so its total scale stays equal to currentZoom.
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        if (zoom == minZoom) {
            // At the fitted size, reset drops the translation left by zooming about moving focus
            // points, so the image returns exactly to its fitted place.
            zoomMatrix.reset();
        } else {
            zoomMatrix.postScale(zoom / currentZoom, zoom / currentZoom, focusX, focusY);
        }
        currentZoom = zoom;
        invalidate();
        if (onZoomListener != null) {
            onZoomListener.notifyZoomChange();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving here and restoring after the draw keeps the zoom from affecting anything drawn
        // later on this canvas.
        int saveCount = canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
