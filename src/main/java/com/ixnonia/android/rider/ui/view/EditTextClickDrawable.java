/*
 * An EditText that reports taps on its left or right compound drawable, and cut, copy and paste
 * menu actions, to optional listeners. setCompoundDrawables records the left and right drawables.
 * onTouchEvent hit-tests each ACTION_DOWN against them, widened by fuzz pixels, and calls the
 * DrawableClickListener. When consumeEvent is set, a hit turns the event into a cancel and returns
 * false instead of passing it to EditText. onTextContextMenuItem lets EditText perform the action
 * first and then notifies the CopyPasteListener.
 */
package com.ixnonia.android.rider.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextClickDrawable extends EditText {

    private final Context context;
    private Drawable drawableRight;
    private Drawable drawableLeft;
    private Drawable drawableTop = null;
    private Drawable drawableBottom = null;
    /**
     * False by default, so a tap on a drawable still reaches EditText for focus and cursor
     * placement after the listener runs.
     */
    private boolean  consumeEvent = false;
    /**
     * Tolerance in pixels added around the drawable hit areas in onTouchEvent.
     */
    private int fuzz = 15;

    public EditTextClickDrawable(Context context) {
        super(context);
        this.context = context;
    }

    public EditTextClickDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EditTextClickDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void consumeEvent() {
        setConsumeEvent(true);
    }

    public void setConsumeEvent( boolean consume ) {
        consumeEvent = consume;
    }

    public int getFuzz() {
        return fuzz;
    }

    public void setFuzz(int fuzz) {
        this.fuzz = fuzz;
    }

    // listeners
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super runs first, so the listener is notified after the cut, copy or paste has taken
        // effect; the original result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.cut:
                if (copyPateListener != null)
                    copyPateListener.onCopyPaste(CopyPasteListener.CopyPastePosition.CUT);
                break;
            case android.R.id.copy:
                if (copyPateListener != null)
                    copyPateListener.onCopyPaste(CopyPasteListener.CopyPastePosition.COPY);
                break;
            case android.R.id.paste:
                if (copyPateListener != null)
                    copyPateListener.onCopyPaste(CopyPasteListener.CopyPastePosition.PASTE);
                break;
        }
        return consumed;
    }


    @Override
    public void setCompoundDrawables(Drawable left,
                                     Drawable top,
                                     Drawable right,
                                     Drawable bottom) {
        // The left and right drawables are recorded for hit testing; a null argument clears the
        // stored one.
        drawableRight = right;
        drawableLeft = left;
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void finalize() throws Throwable {
        drawableRight = null;
        drawableBottom = null;
        drawableLeft = null;
        drawableTop = null;
        super.finalize();
    }

    private CopyPasteListener copyPateListener;
    private DrawableClickListener clickListener;

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    public CopyPasteListener getCopyPateListener() {
        return copyPateListener;
    }

    public void setCopyPateListener(CopyPasteListener copyPateListener) {
        this.copyPateListener = copyPateListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;

        // Only down events are hit-tested; move and up events always go straight to EditText.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            int x = (int) event.getX();
            int y = (int) event.getY();

            // this works for left since container shares 0,0 origin with bounds
            if (drawableLeft!=null) {
                Rect bounds = drawableLeft.getBounds();

                // Subtracting fuzz from the point shifts the accepted area right and down by fuzz.
                // With fuzz 15 and bounds (0,0,48,48), x from 15 to 62 and y from 15 to 62 count
                // as hits.
                if(bounds.contains(x - fuzz, y - fuzz)) {

                    if (clickListener != null) {
                        clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                    }
                    // The event is turned into a cancel and not passed to super. Returning false
                    // here means the view does not claim the gesture.
                    if( consumeEvent ){
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return result;
                    }
                }
            }

            if (drawableRight != null) {
                Rect bounds = drawableRight.getBounds();
                // The right area runs from the view width minus the drawable width minus fuzz to
                // the width minus the right padding plus fuzz. For example, width 500, drawable
                // width 40, padding 10 and fuzz 15 give x from 445 to 505.
                if(x >= (this.getWidth() - bounds.width() - fuzz) && x <= (this.getWidth() - this.getPaddingRight() + fuzz)) {

                    // make sure Y range between top - fuzz and bottom + fuzz
                    if( y >= (this.getPaddingTop() - fuzz)  && y <= (this.getHeight() - this.getPaddingBottom() + fuzz)) {

                        if (clickListener != null) {
                            clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                        }
                        if( consumeEvent ) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            return result;
                        }
                    }
                }
            }

            if (drawableTop!=null) {
            }

            if (drawableBottom!=null) {
            }
        }
        // Reached when no drawable was hit, when consumeEvent is off, or for any non-down event.
        result = super.onTouchEvent(event);
        return result;
    }

    /**
     * Only LEFT and RIGHT are ever passed to onClick by this view.
     */
    public interface DrawableClickListener {

        public static enum DrawablePosition { TOP, BOTTOM, LEFT, RIGHT };
        public void onClick(DrawablePosition target);
    }
    /**
     * Receives the menu action after EditText has performed it.
     */
    public interface CopyPasteListener {

        public static enum CopyPastePosition { COPY, PASTE, CUT };
        public void onCopyPaste(CopyPastePosition target);
    }
}
