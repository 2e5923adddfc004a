// Stand-in for the WScratchView scratch-card library (not on a registry): a view whose cover drawable is scratched
// away where the finger goes; it reports the share of the view uncovered so far, under the member names the
// scratch game calls (a_2.a(percent) the scratch callback, a() the reset).
package com.winsontan520;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WScratchView extends View {
	/** The cover is scratched in a grid of GRID x GRID cells. */
	static final int GRID = 20;

	/** Told after each finger move on a scratchable view, with the percentage (0-100) of the view uncovered. */
	public static abstract class a_2 {
		public abstract void a(float percent);
	}

	final boolean[][] scratched = new boolean[GRID][GRID];
	int revealSize = 30;
	boolean scratchable = true, scratchAll;
	/** Grey until the game gives its cover drawable. */
	Drawable cover = new ColorDrawable(0xFFB0B0B0);
	a_2 callback;

	public WScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Width in pixels of the finger's scratch. */
	public void setRevealSize(int size) {
		revealSize = size;
	}

	public void setAntiAlias(boolean antiAlias) {
	}

	public void setScratchable(boolean scratchable) {
		this.scratchable = scratchable;
	}

	public void setOnScratchCallback(a_2 callback) {
		this.callback = callback;
	}

	/** True uncovers the whole view; false brings back the cover where it is not scratched. */
	public void setScratchAll(boolean all) {
		scratchAll = all;
		invalidate();
	}

	public void setScratchDrawable(Drawable drawable) {
		cover = drawable;
		invalidate();
	}

	/** A fresh cover: nothing scratched. */
	public void a() {
		for (boolean[] row : scratched) java.util.Arrays.fill(row, false);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scratchable || getWidth() == 0 || getHeight() == 0) return false;
		float r = revealSize / 2f, cw = getWidth() / (float) GRID, ch = getHeight() / (float) GRID;
		for (int i = 0; i < GRID; i++)
			for (int j = 0; j < GRID; j++)
				if (Math.abs((i + 0.5f) * cw - event.getX()) <= r + cw / 2 && Math.abs((j + 0.5f) * ch - event.getY()) <= r + ch / 2) scratched[i][j] = true;
		invalidate();
		if (event.getAction() == MotionEvent.ACTION_MOVE && callback != null) {
			int n = 0;
			for (boolean[] row : scratched)
				for (boolean cell : row) n += cell ? 1 : 0;
			callback.a(100f * n / (GRID * GRID));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (scratchAll) return;
		cover.setBounds(0, 0, getWidth(), getHeight());
		float cw = getWidth() / (float) GRID, ch = getHeight() / (float) GRID;
		for (int i = 0; i < GRID; i++)
			for (int j = 0; j < GRID; j++) {
				if (scratched[i][j]) continue;
				canvas.save();
				canvas.clipRect(i * cw, j * ch, (i + 1) * cw, (j + 1) * ch);
				cover.draw(canvas);
				canvas.restore();
			}
	}
}
