package utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The flying chips of the reward screens: count translate animations from (originX, originY) by
 * (spanX, spanY), each starting a little after the one before.
 */
public final class RewardAnimator {

	public Animation[] animations = new Animation[0];
	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	public void setRange(float originX, float spanX, float originY, float spanY) {
		animations = new Animation[count];
		for (int i = 0; i < count; i++) {
			animations[i] = new TranslateAnimation(originX, originX + spanX, originY, originY + spanY);
			animations[i].setDuration(600);
			animations[i].setStartOffset(i * 80L);
		}
	}

	/** The same as setRange, under the name Activity_MagicBox calls. */
	public void setOffsets(float originX, float spanX, float originY, float spanY) {
		setRange(originX, spanX, originY, spanY);
	}
}
