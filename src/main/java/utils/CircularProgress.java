package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie timer view of the playing screen, named in its layouts.
 */
public class CircularProgress extends View {

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float value;

	/** Remaining share of the turn, 1 (full) to 0. */
	public void setValue(float value) {
		this.value = value;
		invalidate();
	}

	public void setForegroundColor(int color) {
		paint.setColor(color);
	}

	/** A filled pie (true) or a ring. */
	public void setPieStyle(boolean pie) {
		paint.setStyle(pie ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		canvas.drawArc(bounds, -90, 360 * value, true, paint);
	}
}
