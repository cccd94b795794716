// Stands in for the PhotoView library's PhotoViewAttacher (served by no registry): pinch, double-tap and drag zoom on an ImageView.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    /** A tap on the image: x and y are where, as fractions (0..1) of the image's width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** A tap in the view outside the image: x and y in view pixels. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /** Touches on the image: 0 when a finger goes down, 1 when the last one is lifted. */
    public interface ImageTouchListener {
        void onTouch(int event);
    }

    private ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean zoomable = true;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private ImageTouchListener imageTouchListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                    suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    apply();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                ImageView view = PhotoViewAttacher.this.imageView;
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    if (photoTapListener != null) {
                        photoTapListener.onPhotoTap(view, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    }
                } else if (viewTapListener != null) {
                    viewTapListener.onViewTap(view, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // A double tap here jumps straight to the next scale, while the library animates
                // the zoom to it.
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleDetector.isInProgress()) return false;
                suppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setOnImageTouchListener(ImageTouchListener listener) {
        this.imageTouchListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public boolean canZoom() {
        return zoomable;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** Fits the current drawable in the view again and drops any zoom (call after changing the image). */
    public void update() {
        if (imageView == null) return;
        if (!zoomable) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The base fit here is always centred, while the library takes its fit from the
            // ImageView's scale type, for example filling and cropping for CENTER_CROP.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Where the image is drawn in the view, or null without an image. */
    public RectF getDisplayRect() {
        Drawable d = imageView == null ? null : imageView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix().mapRect(rect);
        return rect;
    }

    public void cleanup() {
        if (imageView != null) {
            imageView.setOnTouchListener(null);
            imageView.removeOnLayoutChangeListener(this);
        }
        imageView = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getActionMasked();
        if (imageTouchListener != null) {
            if (action == MotionEvent.ACTION_DOWN) imageTouchListener.onTouch(0);
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) imageTouchListener.onTouch(1);
        }
        if (!zoomable || imageView == null || imageView.getDrawable() == null) return false;
        ViewParent parent = v.getParent();
        // Here the parent is barred from taking the gesture whenever the image is zoomed or more
        // than one finger is down, while the library hands a drag back to the parent once the
        // image reaches an edge.
        if (parent != null) parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || ev.getPointerCount() > 1);
        // A lift below the minimum scale calls update here, which resets the zoom and any pan at
        // once, while the library animates back to the minimum scale.
        if (action == MotionEvent.ACTION_UP && getScale() < MIN_SCALE) update();
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) update();
    }

    private Matrix drawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Keeps the image on screen: centred while smaller than the view, edge to edge when larger. */
    private void apply() {
        if (imageView == null) return;
        RectF rect = getDisplayRect();
        if (rect != null) {
            int vw = imageView.getWidth(), vh = imageView.getHeight();
            float dx = 0, dy = 0;
            if (rect.width() <= vw) dx = (vw - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < vw) dx = vw - rect.right;
            if (rect.height() <= vh) dy = (vh - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < vh) dy = vh - rect.bottom;
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix());
    }
}
