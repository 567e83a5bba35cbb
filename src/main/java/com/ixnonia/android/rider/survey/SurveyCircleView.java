package com.ixnonia.android.rider.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.ixnonia.android.rider.R;
import com.ixnonia.android.rider.modules.ForActivity;

import javax.inject.Inject;

/**
 * One answer choice of a survey question: a circle outline with the choice's value centred in it.
 * The circle fills while pressed. SurveyQuestionView gets a new one per column through a Provider,
 * so this is deliberately not a singleton.
 */
public class SurveyCircleView extends View {

    private static final float DIAMETER_DP = 44f;
    private static final float STROKE_WIDTH_DP = 2f;
    private static final float TEXT_SIZE_SP = 16f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int outlineColor;
    private final int pressedTextColor;
    private final int textColor;
    private final float strokeWidth;
    private final int preferredDiameter;

    private String text = "";

    @Inject
    public SurveyCircleView(@ForActivity Context context) {
        super(context);

        outlineColor = getResources().getColor(R.color.rider_blue);
        textColor = getResources().getColor(R.color.text_color);
        pressedTextColor = getResources().getColor(android.R.color.white);

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP,
                getResources().getDisplayMetrics());
        // For example, at density 2.0 the 44 dp diameter is 88 px and the 2 dp stroke is 4 px.
        preferredDiameter = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DIAMETER_DP, getResources().getDisplayMetrics()));

        circlePaint.setColor(outlineColor);
        circlePaint.setStrokeWidth(strokeWidth);

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));

        // Clickable, so a touch sets the pressed state that drawableStateChanged redraws for.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * The label drawn inside the circle; null draws an empty circle.
     */
    public void setText(String text) {
        // Stored trimmed, so null becomes "" and " 5 " becomes "5". The content description
        // matches what is drawn.
        this.text = text != null ? text.trim() : "";
        setContentDescription(this.text);
        invalidate();
    }

    public String getText() {
        return text;
    }

    /**
     * The circle takes the width it is given (SurveyQuestionView gives each circle an equal share
     * of the row) and is only as tall as it needs to be, up to the preferred diameter.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred width is the diameter plus padding. An exact spec overrides it, and an
        // at-most spec caps it.
        int width = resolveSize(preferredDiameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // For example, with a preferred diameter of 88 px, a 100 px content width asks for 88 plus
        // padding and a 60 px width asks for 60. The max above keeps large padding from giving a
        // negative height.
        int desiredHeight = Math.min(contentWidth, preferredDiameter) + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The pressed fill is drawn in onDraw, so a press or release needs a redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke straddles the path, so half of it is taken off each side to keep the outline
        // inside the view. For example, 88 px of content and a 4 px stroke give a radius of 42.
        float radius = (Math.min(contentWidth, contentHeight) - strokeWidth) / 2f;
        // This is zero or negative when the content is no wider than the stroke. Nothing is drawn
        // then, not even the text.
        if (radius <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;

        boolean pressed = isPressed();
        // Pressed fills the circle with the outline colour, so the text switches to white below to
        // stay readable.
        circlePaint.setStyle(pressed ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        circlePaint.setColor(outlineColor);
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        if (text.length() > 0) {
            textPaint.setColor(pressed ? pressedTextColor : textColor);
            // Centre the text vertically on its ascent and descent rather than on the baseline.
            float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, centerX, baseline, textPaint);
        }
    }
}
