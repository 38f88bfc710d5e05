package lanrotix.sddatarecovery.New_App;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView of the photo viewer: a pinch zooms the image between its fitted size and four times
 * that, and a one-finger drag pans it while zoomed.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper bound of saveScale, relative to the fitted size. The lower bound is 1.
     */
    static final float MAX_SCALE = 4f;

    Matrix matrix = new Matrix();
    Matrix fitted = new Matrix();
    /**
     * Zoom relative to fitted: 1 means fitted, MAX_SCALE means four times that.
     */
    float saveScale = 1f;
    float lastX, lastY;
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom to [1, MAX_SCALE]. For example, saveScale 3 times a
                // factor of 2 gives 4, not 6.
                float scale = Math.max(1f, Math.min(MAX_SCALE, saveScale * detector.getScaleFactor()));
                // Applies only the ratio, because matrix already holds saveScale. With 3 going to
                // 4, it posts 4/3 about the pinch centre.
                matrix.postScale(scale / saveScale, scale / saveScale, detector.getFocusX(), detector.getFocusY());
                saveScale = scale;
                // Back at the fitted size the image is centred again.
                if (saveScale == 1f) {
                    matrix.set(fitted);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch takes over the fit that the layout gave, and works on it from then on.
        if (getScaleType() != ScaleType.MATRIX) {
            // The fit the layout's scale type gave is read before switching to MATRIX, because
            // after the switch the view no longer computes it.
            fitted.set(getImageMatrix());
            matrix.set(fitted);
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        // Pans only with one finger, while zoomed, and outside a pinch, so the end of a pinch does
        // not shift the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && saveScale > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
        }
        // Recorded on every event, DOWN included, so a drag's first MOVE is measured from where
        // the finger went down.
        lastX = event.getX();
        lastY = event.getY();
        setImageMatrix(matrix);
        // Consumes every event, so the pinch detector sees whole gestures.
        return true;
    }
}
