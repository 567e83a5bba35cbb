package com.ixnonia.android.rider.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView that scrolls text too long to fit, over and over, without needing focus.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A marquee only runs on a single line.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        // Selected as well, since TextView also starts the marquee on selection.
        setSelected(true);
    }

    /**
     * TextView runs the marquee only while focused or selected, and list rows lose both, so this
     * view reports itself focused.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
