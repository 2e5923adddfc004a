/*
 * Draws a ring centred in the view: a dark grey full circle, a yellow arc sweeping clockwise from
 * the top for progress out of max, and, when text is visible, the whole-number percentage inside.
 * Each setter stores its value and calls invalidate, so onDraw repaints from the fields.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The magic box ring: a circle of the given radius, filled clockwise by progress out of max, with the percentage in it when shown. */
public class NumberCircleProgressBar extends View {

	public enum ProgressTextVisibility { Visible, Invisible }

	private int max = 100, progress;
	private float circleRadius = 80;
	private ProgressTextVisibility textVisibility = ProgressTextVisibility.Visible;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		if (max > 0) this.max = max;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		// Clamped against the current max, so set max first: with max 100, setProgress(150) keeps
		// 100.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
		invalidate();
	}

	public void setProgressTextVisibility(ProgressTextVisibility visibility) {
		textVisibility = visibility;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: a 300x200 view with radius 80 gives cx 150, cy 100, r = min(80, 100) - 6 = 74;
		// the 6 is half the 12-pixel stroke, which is centred on the path, so the ring stays
		// within the view.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(circleRadius, Math.min(cx, cy)) - 6;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(12);
		paint.setColor(Color.DKGRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.rgb(255, 193, 7));
		// Angle -90 is the top, and progress 25 of 100 sweeps 90 degrees; max stays above zero
		// because setMax ignores other values.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		if (textVisibility == ProgressTextVisibility.Visible) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(r / 2);
			canvas.drawText(progress * 100 / max + "%", cx, cy + r / 6, paint);
		}
	}
}
