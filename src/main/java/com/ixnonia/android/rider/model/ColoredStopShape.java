/*
 * A ShapeDrawable that draws its shape with an anti-aliased paint, whose colour setFillColour
 * changes.
 */
package com.ixnonia.android.rider.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class ColoredStopShape extends ShapeDrawable {

	private Paint fillpaint;

	public ColoredStopShape(Shape s) {
		super(s);
		// Keeps the drawable's own Paint, the one getPaint returns, so a colour set later applies
		// to the next draw.
		fillpaint = this.getPaint();
		fillpaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, paint);
	}

	public void setFillColour(int color) {
		fillpaint.setColor(color);
	}

}
