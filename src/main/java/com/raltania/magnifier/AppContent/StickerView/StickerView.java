/*
 * Keeps the bitmap's placement as a RectF in view coordinates: the bitmap is centred once, when
 * both it and a nonzero width are known, and afterwards only touch drags move it. In edit mode a
 * touch on the delete circle reports onDeleteClick; a touch elsewhere inside the bounds starts a
 * drag and, when not in edit, first reports onEdit then onTop. Touches outside the bounds are
 * declined so views beneath can take them. The view never sets inEdit itself; only setInEdit
 * changes it.
 */
package com.raltania.magnifier.AppContent.StickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A movable sticker: draws its bitmap and, while in edit, a border and a delete mark
 * on its top right corner.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private Bitmap bitmap;
    private final RectF bounds = new RectF();
    /**
     * Set once the bounds are centred, so later size changes do not snap a dragged sticker back;
     * setBitmap clears it so a new bitmap is centred again.
     */
    private boolean positioned;
    private boolean inEdit;
    private boolean dragging;
    private float lastX, lastY;
    /**
     * 12 dp in pixels; the same radius is used to draw the delete circle and to hit-test it.
     */
    private final float deleteRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        deleteRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        positioned = false;
        // Before the first layout getWidth() is 0, so centring then waits for onSizeChanged.
        placeInCentre(getWidth(), getHeight());
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeInCentre(w, h);
    }

    private void placeInCentre(int width, int height) {
        if (bitmap != null && !positioned && width > 0) {
            float left = (width - bitmap.getWidth()) / 2f;
            float top = (height - bitmap.getHeight()) / 2f;
            bounds.set(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
            positioned = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        if (inEdit) {
            canvas.drawRect(bounds, borderPaint);
            // The circle is centred on the top-right corner, so half of it lies outside the
            // bounds; each arm of the X runs from -r/2 to +r/2, e.g. radius 24 px at density 2
            // gives arms from -12 to +12 px around the corner.
            canvas.drawCircle(bounds.right, bounds.top, deleteRadius, borderPaint);
            float d = deleteRadius / 2;
            canvas.drawLine(bounds.right - d, bounds.top - d, bounds.right + d, bounds.top + d, borderPaint);
            canvas.drawLine(bounds.right - d, bounds.top + d, bounds.right + d, bounds.top - d, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Tested before the bounds because half the circle is outside them: with radius 24
                // px, a touch 20 px right of the corner is a hit though it misses the sticker.
                // dragging stays unset, so the rest of that gesture moves nothing.
                if (inEdit && Math.hypot(x - bounds.right, y - bounds.top) <= deleteRadius) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (!bounds.contains(x, y)) {
                    // Returning false on DOWN means the rest of this gesture is not delivered to
                    // this view.
                    return false;
                }
                if (!inEdit && operationListener != null) {
                    operationListener.onEdit(this);
                    operationListener.onTop(this);
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves by the change since the previous event: going from (100, 50) to (108,
                    // 47) shifts the bounds by (8, -3).
                    bounds.offset(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            default:
                // Every other action, including UP, CANCEL and a second finger going down, ends
                // the drag.
                dragging = false;
                break;
        }
        // Stored for every handled event, DOWN included, so the first MOVE measures from the
        // touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }
}
