/*
 * Draws a fixed background bitmap with a chevron bitmap centered on top of it, turned by an angle
 * that rotate() animates between 0 and 180 degrees. The constructor decodes both bitmaps once.
 * onMeasure sizes the view from the background bitmap unless the parent gives an exact size.
 * onDraw rebuilds the chevron's transform on every pass from the rotation field, which the
 * animator's listener writes before it calls invalidate().
 */
package com.ixnonia.android.rider.clownfish.tripplanner.details;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

/**
 * A view button that allows a user to expand/collapse the directions of a trip leg.
 */
public class TripLegItemStepButton extends View {
    /**
     * Chevron angle in degrees, read by onDraw and written only by the animator listener in
     * rotate(); it starts at 0, so the chevron is drawn unturned until rotate() is first called.
     */
    private int rotation = 0;
    /**
     * One matrix is reused by every onDraw pass rather than allocated per frame, so it must be
     * reset before each use.
     */
    private final Matrix matrix = new Matrix();
    private final Bitmap backgroundImage;
    private final Bitmap chevronBitmap;

    @Inject
    public TripLegItemStepButton(@ForActivity Context context) {
        super(context);
        // Makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);
        backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.btn_expand_bg);
        chevronBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expand);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // The background bitmap's own size is used for both AT_MOST and UNSPECIFIED modes; only an
        // EXACTLY spec replaces it. Example: a 48x48 background with an exact width of 100
        // measures as 100x48.
        int width = backgroundImage.getWidth();
        int height = backgroundImage.getHeight();

        if (widthMode == MeasureSpec.EXACTLY) {
            width = desiredWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = canvas.getWidth()/2;
        int centerY = canvas.getHeight()/2;

        // These hold the chevron's top-left corner. Example: a 100px-wide canvas and a 24px
        // chevron give an x offset of 50 - 12 = 38.
        int xOffset = centerX - chevronBitmap.getWidth()/2;
        int yOffset = centerY - chevronBitmap.getHeight()/2;

        matrix.reset();
        // The rotation pivots on the chevron's own center, so it turns in place. The translation
        // is applied afterward with postTranslate, so the turned bitmap is moved as a whole; doing
        // the translation first would move the pivot with it.
        matrix.setRotate(rotation, (chevronBitmap.getWidth()/2), (chevronBitmap.getHeight()/2));
        matrix.postTranslate(xOffset, yOffset);

        // The background is drawn first at the origin and unscaled, so the chevron is painted over
        // it.
        canvas.drawBitmap(backgroundImage, 0, 0, null);
        canvas.drawBitmap(chevronBitmap, matrix, null);
    }

    /**
     * true animates 0 to 180 degrees and false animates 180 to 0, over 200 ms. The start angle is
     * fixed rather than taken from the current rotation, and every call starts a new animator.
     */
    public void rotate(boolean detailsExpanded) {
        int from = detailsExpanded ? 0 : 180;
        int to = detailsExpanded ? 180 : 0;

        ValueAnimator rotater = ValueAnimator.ofInt(from, to);
        rotater.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt yields boxed Integer values. invalidate() schedules onDraw so the new
                // angle appears on screen.
                rotation = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        rotater.setInterpolator(new AccelerateDecelerateInterpolator());
        rotater.setDuration(200);
        rotater.start();
    }
}
