package com.ixnonia.android.transmap.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the map view that hands every touch event to a delegate before its children see it,
 * so the map fragment can do its own tap handling while the map still pans and zooms.
 */
public class TouchableWrapper extends FrameLayout {

    /**
     * Receives all touch events that reach the wrapper.
     */
    public interface DelegatedMotionHandler {
        boolean handleMotionEvent(MotionEvent event);
    }

    protected DelegatedMotionHandler mDelegatedMotionHandler;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegatedMotionHandler(DelegatedMotionHandler handler) {
        mDelegatedMotionHandler = handler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (mDelegatedMotionHandler != null) {
            // The delegate sees every event before the children, whether or not they take it.
            handled = mDelegatedMotionHandler.handleMotionEvent(event);
            // Claim the down event even when no child takes it, so the rest of the gesture (and
            // with it the tap) still reaches the delegate.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                handled = true;
            }
        }
        // Children still get every event; the event counts as handled if either the children or
        // the delegate took it.
        return super.dispatchTouchEvent(event) || handled;
    }
}
