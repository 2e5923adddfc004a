package utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie timer view of the playing screen, named in its layouts.
 */
public class CircularProgress extends View {

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
