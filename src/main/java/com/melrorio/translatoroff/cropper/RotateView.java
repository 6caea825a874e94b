/*
 * Lets the user straighten, turn, mirror, flip and crop a bitmap inside an image view, with a
 * shaded crop rectangle drawn over it and the result cut out on request. Each transform is kept as
 * state (baseMatrix, quarterTurns, angle, angleSign), and imageToFrame rebuilds it into
 * bitmap-to-frame coordinates. frameToView then fits the frame into the view inside rectPadding,
 * and updateImageMatrix chains the two and hands the result to the view and to the caller's
 * matrix. Touches are mapped back through the inverse of frameToView, so cropRect is edited in
 * frame units, and getCroppedBitmap draws through the same imageToFrame matrix offset by the crop
 * origin.
 */
package com.melrorio.translatoroff.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Crop view of the crop screen. The picture can be rotated freely by -45..45 degrees, turned by
 * quarter turns, mirrored and flipped; the crop rectangle is dragged by its edges, corners or
 * middle. All geometry works in bitmap pixels: the "frame" is the picture after its quarter turns,
 * mirror and flip, and the crop rectangle lives in the frame. A free rotation zooms the picture
 * just enough to keep covering the frame, so a crop never reaches past the photo.
 */
public class RotateView extends BaseCropView {
    /**
     * Called when a touch starts dragging the crop rectangle and when that drag ends or is
     * cancelled; touches that miss the rectangle call neither.
     */
    public interface CropListener {
        void onCropStart();

        void onCropEnd();
    }

    /**
     * Drag targets as bit flags, so a corner is one horizontal plus one vertical edge, e.g. LEFT |
     * TOP = 3; MOVE is only used alone, for dragging the whole rectangle.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    /** The picture as the screen set it; resetImage returns to it. */
    private Bitmap originalBitmap;
    /** The picture being edited; done() replaces it with the crop. */
    private Bitmap bitmap;
    /**
     * Bitmap size in pixels; frameWidth and frameHeight swap these after an odd number of quarter
     * turns.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Margin in view pixels that frameToView leaves around the fitted frame.
     */
    private int rectPadding;
    /**
     * Preferred crop area in frame coordinates; resetCropRect intersects it with the frame.
     */
    private final RectF photoBounds = new RectF();
    /**
     * Crop rectangle in frame coordinates; dragging and fitRatio keep it within 0..frameWidth by
     * 0..frameHeight.
     */
    private final RectF cropRect = new RectF();
    /** Width / height of the crop rectangle; 0 is free. */
    private float rectRatio;
    /** Centred bitmap coordinates after the quarter turns, mirror and flip. */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Kept modulo 4, but only its parity is read, to swap the frame dimensions.
     */
    private int quarterTurns;
    /**
     * Free rotation in degrees, clamped by rotateImage.
     */
    private float angle;
    /** Each mirror or flip reverses the direction of the free rotation. */
    private float angleSign = 1f;
    /**
     * Caller's matrix, overwritten by updateImageMatrix with each new image matrix.
     */
    private Matrix externalMatrix;
    private CropListener cropListener;
    /**
     * Edges or MOVE grabbed on ACTION_DOWN; NONE when no drag is in progress.
     */
    private int dragEdges = NONE;
    /**
     * Last touch point in frame coordinates, read only for MOVE deltas.
     */
    private float lastX;
    private float lastY;
    /**
     * Semi-transparent black laid over everything outside the crop rectangle.
     */
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RotateView(Context context) {
        this(context, null);
    }

    /**
     * MATRIX scale type makes the view draw with the matrix from updateImageMatrix instead of
     * fitting the image itself; the frame stroke is 2dp in pixels.
     */
    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropListener(CropListener listener) {
        cropListener = listener;
    }

    /**
     * Changes the frame size without swapping the bitmap and clears every transform; it neither
     * redraws nor touches cropRect.
     */
    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
        resetTransform();
    }

    public void setRectPadding(int padding) {
        rectPadding = padding;
    }

    /**
     * The values are copied, so later changes to the caller's rect have no effect.
     */
    public void setPhotoBounds(RectF bounds) {
        photoBounds.set(bounds);
        resetCropRect();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Remembered for resetImage, which shows it again with all transforms cleared.
        originalBitmap = bm;
        showBitmap(bm);
    }

    /** The given matrix is kept up to date with the view's image matrix. */
    @Override
    public void setImageMatrix(Matrix matrix) {
        // Only a receiver: its values as passed are discarded and replaced by the computed matrix.
        externalMatrix = matrix;
        updateImageMatrix();
    }

    /** Sets the free rotation to an absolute angle (-45..45 degrees). */
    public void rotateImage(float degrees, Matrix matrix) {
        externalMatrix = matrix;
        // The angle is absolute, not added to the previous one; e.g. 60 becomes 45 and -90 becomes
        // -45.
        angle = Math.max(-45f, Math.min(45f, degrees));
        updateImageMatrix();
    }

    /**
     * Redraws without notifying the listener, for intermediate steps; finishRotation is the one
     * that counts as an operation.
     */
    public void updateRotation() {
        updateImageMatrix();
    }

    public void finishRotation() {
        updateImageMatrix();
        notifyOperated();
    }

    /**
     * Only stores the ratio; the rectangle is reshaped at the next fitRatio, e.g. from
     * resetCropRect or done.
     */
    public void setRectRatio(float ratio) {
        rectRatio = ratio;
    }

    /**
     * Reshapes at once to the largest rectangle of the ratio around the current centre.
     */
    public void applyRectRatio(float ratio) {
        rectRatio = ratio;
        fitRatio();
        invalidate();
        notifyOperated();
    }

    /**
     * Drops the crop applied by done and every transform; cropRect is left as it was.
     */
    public void resetImage() {
        showBitmap(originalBitmap);
    }

    public void resetCropRect() {
        // setIntersect returns false when photoBounds does not overlap the frame, e.g. when it
        // lies outside it, and the whole frame is used instead.
        if (!cropRect.setIntersect(photoBounds, new RectF(0, 0, frameWidth(), frameHeight()))) {
            cropRect.set(0, 0, frameWidth(), frameHeight());
        }
        fitRatio();
    }

    public void refreshView() {
        updateImageMatrix();
    }

    public void mirror(Matrix matrix) {
        externalMatrix = matrix;
        // Scaling after the centring translate mirrors about the bitmap centre, so the frame keeps
        // its size.
        baseMatrix.postScale(-1f, 1f);
        // Since R(θ)·M equals M·R(-θ), the negated angle makes the view show the tilted picture
        // mirrored instead of tilting the other way.
        angleSign = -angleSign;
        // Mirrors the crop across the frame width, e.g. 10..110 in a 400-wide frame becomes
        // 290..390.
        cropRect.set(frameWidth() - cropRect.right, cropRect.top, frameWidth() - cropRect.left, cropRect.bottom);
        updateImageMatrix();
        notifyOperated();
    }

    public void flip() {
        baseMatrix.postScale(1f, -1f);
        angleSign = -angleSign;
        // Mirrors the crop across the frame height, as mirror does across the width.
        cropRect.set(cropRect.left, frameHeight() - cropRect.bottom, cropRect.right, frameHeight() - cropRect.top);
        updateImageMatrix();
        notifyOperated();
    }

    /** Turns the picture a quarter clockwise; the crop rectangle turns with it. */
    public void rotate90() {
        // Read before the turn, because the turn swaps the frame's width and height.
        float oldHeight = frameHeight();
        baseMatrix.postRotate(90f);
        quarterTurns = (quarterTurns + 1) % 4;
        // A clockwise quarter turn maps (x, y) to (oldHeight - y, x); e.g. in a 300x200 frame the
        // crop 0,0,100,50 becomes 150,0,200,100 in the new 200x300 frame.
        cropRect.set(oldHeight - cropRect.bottom, cropRect.left, oldHeight - cropRect.top, cropRect.right);
        // The turned rectangle has width and height swapped, so a 4:3 ratio becomes 3:4 to match
        // it.
        if (rectRatio > 0) {
            rectRatio = 1f / rectRatio;
        }
        updateImageMatrix();
        notifyOperated();
    }

    /** Applies the crop inside the view: the cropped picture becomes the one being edited. */
    public void done() {
        // Cut first, while the old transform is still in place; the cropped pixels already carry
        // the rotation, mirror and flip, so the transform is then reset.
        Bitmap cropped = getCroppedBitmap();
        bitmap = cropped;
        bitmapWidth = cropped.getWidth();
        bitmapHeight = cropped.getHeight();
        resetTransform();
        super.setImageBitmap(cropped);
        // The whole new picture becomes the crop, then fitRatio shrinks it if a ratio is set;
        // originalBitmap is kept, so resetImage can still undo the crop.
        cropRect.set(0, 0, bitmapWidth, bitmapHeight);
        fitRatio();
        updateImageMatrix();
        notifyOperated();
    }

    /** The pixels under the crop rectangle, with the rotation, mirror and flip applied. */
    public Bitmap getCroppedBitmap() {
        // Rounded to whole pixels with at least 1 each, since createBitmap rejects a zero size;
        // e.g. a 0.4-wide crop still gives one column.
        int width = Math.max(1, Math.round(cropRect.width()));
        int height = Math.max(1, Math.round(cropRect.height()));
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The crop origin lands at 0,0, and the bitmap is drawn through imageToFrame, the matrix
        // the view uses before fitting to the screen.
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.concat(imageToFrame());
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private void showBitmap(Bitmap bm) {
        bitmap = bm;
        // A null bitmap keeps the old size; updateImageMatrix then returns early because bitmap is
        // null.
        if (bm != null) {
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
        }
        resetTransform();
        super.setImageBitmap(bm);
        updateImageMatrix();
    }

    private void resetTransform() {
        // Puts the bitmap centre at the origin, so later scales and rotations act around the
        // centre; imageToFrame moves it back to the frame centre.
        baseMatrix.setTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);
        quarterTurns = 0;
        angle = 0;
        angleSign = 1f;
    }

    /**
     * After an odd number of quarter turns the frame is the bitmap on its side.
     */
    private float frameWidth() {
        return quarterTurns % 2 == 0 ? bitmapWidth : bitmapHeight;
    }

    private float frameHeight() {
        return quarterTurns % 2 == 0 ? bitmapHeight : bitmapWidth;
    }

    /** Bitmap pixels to frame coordinates. */
    private Matrix imageToFrame() {
        float fw = frameWidth();
        float fh = frameHeight();
        // The cover zoom is the same for either direction, so only the magnitude is used here.
        double rad = Math.toRadians(Math.abs(angle));
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        // The rotated frame's bounding box over the frame size, taking the larger axis, so the
        // zoomed picture still covers the frame; e.g. 400x300 at 30 degrees gives max(496.4/400,
        // 459.8/300) = 1.533, and 0 degrees gives 1.
        float cover = Math.max((fw * cos + fh * sin) / fw, (fw * sin + fh * cos) / fh);
        Matrix m = new Matrix(baseMatrix);
        // Order matters: turns, mirror and flip in baseMatrix, then the free rotation and zoom
        // about the centre, then the move to the frame centre.
        m.postRotate(angleSign * angle);
        m.postScale(cover, cover);
        m.postTranslate(fw / 2f, fh / 2f);
        return m;
    }

    /** Frame coordinates to view pixels: the frame fitted and centred inside the padding. */
    private Matrix frameToView() {
        // Identity is returned when the frame or the space inside the padding is empty, e.g.
        // before layout while getWidth is 0.
        Matrix m = new Matrix();
        float fw = frameWidth();
        float fh = frameHeight();
        float availableWidth = getWidth() - 2f * rectPadding;
        float availableHeight = getHeight() - 2f * rectPadding;
        if (fw <= 0 || fh <= 0 || availableWidth <= 0 || availableHeight <= 0) {
            return m;
        }
        // Uniform scale of the tighter axis; e.g. a 400x300 frame in a 1000x900 view with padding
        // 50 gives min(900/400, 800/300) = 2.25, and the 900x675 result is centred at 50, 112.5.
        float scale = Math.min(availableWidth / fw, availableHeight / fh);
        m.setScale(scale, scale);
        m.postTranslate((getWidth() - fw * scale) / 2f, (getHeight() - fh * scale) / 2f);
        return m;
    }

    private void updateImageMatrix() {
        // Called from the super constructor before the fields exist.
        if (baseMatrix == null || bitmap == null || bitmapWidth <= 0 || bitmapHeight <= 0) {
            return;
        }
        Matrix m = imageToFrame();
        Drawable drawable = getDrawable();
        // The drawable's intrinsic size can differ from the bitmap's pixels when it is scaled for
        // screen density, so drawable units are first rescaled to bitmap pixels.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            m.preScale(bitmap.getWidth() / (float) drawable.getIntrinsicWidth(), bitmap.getHeight() / (float) drawable.getIntrinsicHeight());
        }
        m.postConcat(frameToView());
        // Matrix.set copies the values, so the caller's matrix and the view's stay independent.
        if (externalMatrix != null) {
            externalMatrix.set(m);
        }
        super.setImageMatrix(m);
        invalidate();
    }

    /** The largest rectangle of the ratio inside the frame, kept round the current centre. */
    private void fitRatio() {
        // A ratio of 0 or below means free, and the rectangle is left unchanged.
        if (rectRatio <= 0) {
            return;
        }
        float fw = frameWidth();
        float fh = frameHeight();
        // Starts from the full frame width and falls back to the full height when that would not
        // fit; e.g. ratio 1 in a 400x300 frame gives 300x300.
        float width = fw;
        float height = width / rectRatio;
        if (height > fh) {
            height = fh;
            width = height * rectRatio;
        }
        // Centred on the old centre, then clamped into the frame; e.g. centre x 350 with width 300
        // gives left 200, clamped to 100.
        float left = clamp(cropRect.centerX() - width / 2f, 0, fw - width);
        float top = clamp(cropRect.centerY() - height / 2f, 0, fh - height);
        cropRect.set(left, top, left + width, top + height);
    }

    /**
     * max is applied last, so when max is below min the result is min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view-fitting part depends on the view size, so the matrix is rebuilt on every size
        // change.
        updateImageMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF r = new RectF();
        // The four shaded bands are full-width above and below the crop, and only between its top
        // and bottom at the sides, so no area is shaded twice.
        frameToView().mapRect(r, cropRect);
        canvas.drawRect(0, 0, getWidth(), r.top, shadePaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shadePaint);
        canvas.drawRect(r, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        // Touch points go back into frame coordinates, the units cropRect is stored in.
        Matrix toView = frameToView();
        Matrix toFrame = new Matrix();
        toView.invert(toFrame);
        float[] p = {event.getX(), event.getY()};
        toFrame.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A 24dp grab distance in frame units, since mapRadius(1) is the frame-to-view
                // scale; e.g. density 2 and scale 2.25 give 48 / 2.25 ≈ 21.3.
                float slop = 24 * getResources().getDisplayMetrics().density / toView.mapRadius(1f);
                dragEdges = findEdges(p[0], p[1], slop);
                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // here.
                if (dragEdges == NONE) {
                    return false;
                }
                lastX = p[0];
                lastY = p[1];
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (cropListener != null) {
                    cropListener.onCropStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == NONE) {
                    return false;
                }
                dragTo(p[0], p[1]);
                invalidate();
                return true;
            // Up and cancel both end the drag and count as an operation, even if the rectangle did
            // not move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragEdges == NONE) {
                    return false;
                }
                dragEdges = NONE;
                if (cropListener != null) {
                    cropListener.onCropEnd();
                }
                notifyOperated();
                return true;
        }
        return false;
    }

    private int findEdges(float x, float y, float slop) {
        RectF r = cropRect;
        // Each edge only counts within its span plus the slop, so a touch far beside the rectangle
        // is not taken as an extension of its edge.
        boolean nearRows = y > r.top - slop && y < r.bottom + slop;
        boolean nearColumns = x > r.left - slop && x < r.right + slop;
        int edges = NONE;
        // Left is tested before right and top before bottom, so on a rectangle narrower than the
        // slop allows, the left or top edge wins.
        if (nearRows && Math.abs(x - r.left) < slop) {
            edges |= LEFT;
        } else if (nearRows && Math.abs(x - r.right) < slop) {
            edges |= RIGHT;
        }
        if (nearColumns && Math.abs(y - r.top) < slop) {
            edges |= TOP;
        } else if (nearColumns && Math.abs(y - r.bottom) < slop) {
            edges |= BOTTOM;
        }
        if (edges == NONE) {
            // Away from all edges, a touch inside moves the whole rectangle and one outside is
            // ignored.
            return r.contains(x, y) ? MOVE : NONE;
        }
        // A fixed ratio is kept by dragging corners only: an edge takes its nearer corner.
        if (rectRatio > 0) {
            if ((edges & (LEFT | RIGHT)) == 0) {
                // E.g. grabbing the top edge left of centre gives LEFT | TOP.
                edges |= x < r.centerX() ? LEFT : RIGHT;
            }
            if ((edges & (TOP | BOTTOM)) == 0) {
                edges |= y < r.centerY() ? TOP : BOTTOM;
            }
        }
        return edges;
    }

    private void dragTo(float x, float y) {
        RectF r = cropRect;
        float fw = frameWidth();
        float fh = frameHeight();
        if (dragEdges == MOVE) {
            // Each offset is clamped to the room on that side, so the rectangle slides along the
            // frame border without changing size.
            r.offset(clamp(x - lastX, -r.left, fw - r.right), clamp(y - lastY, -r.top, fh - r.bottom));
            lastX = x;
            lastY = y;
            return;
        }
        // Minimum side is a twentieth of the shorter frame side, e.g. 15 in a 400x300 frame; each
        // dragged edge stays between the frame border and the opposite edge less this.
        float min = Math.min(fw, fh) / 20f;
        if ((dragEdges & LEFT) != 0) {
            r.left = clamp(x, 0, r.right - min);
        }
        if ((dragEdges & RIGHT) != 0) {
            r.right = clamp(x, r.left + min, fw);
        }
        if ((dragEdges & TOP) != 0) {
            r.top = clamp(y, 0, r.bottom - min);
        }
        if ((dragEdges & BOTTOM) != 0) {
            r.bottom = clamp(y, r.top + min, fh);
        }
        if (rectRatio > 0) {
            // The corner opposite the dragged one stays put.
            float roomWidth = (dragEdges & LEFT) != 0 ? r.right : fw - r.left;
            float roomHeight = (dragEdges & TOP) != 0 ? r.bottom : fh - r.top;
            // The larger of the two dragged sizes sets the width, then it is cut to the room; e.g.
            // ratio 2 and a 100x80 drag give 160x80.
            float width = Math.min(Math.max(r.width(), r.height() * rectRatio), roomWidth);
            float height = width / rectRatio;
            if (height > roomHeight) {
                height = roomHeight;
                width = height * rectRatio;
            }
            // The dragged sides are rebuilt from the fixed corner so the ratio holds exactly.
            if ((dragEdges & LEFT) != 0) {
                r.left = r.right - width;
            } else {
                r.right = r.left + width;
            }
            if ((dragEdges & TOP) != 0) {
                r.top = r.bottom - height;
            } else {
                r.bottom = r.top + height;
            }
        }
    }
}
