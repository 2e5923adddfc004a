/*
 * Draws a square lens over its own children that shows a snapshot of the view's drawing cache at
 * twice the size, with a scaled card bitmap near the lens's lower edge. setCard, refresh and show
 * take the snapshot through regenerateCache. magnifyAt stores the touch point and requests a
 * redraw, and dispatchDraw paints the lens after the children. dispatchDraw builds its shader from
 * the snapshot, so a snapshot must exist before magnifyAt turns magnifying on.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welritia.rummy.R;

public class ImageMagnifier extends FrameLayout {
	private PointF touchPoint;
	private Matrix matrix;
	private Paint magnifierPaint;
	private Paint backgroundPaint;
	private BitmapShader shader;
	private Paint cardPaint;
	private Bitmap snapshot;
	private boolean magnifying = false;
	private int magnifierSize = 300;
	Bitmap cardImage;
	GameConfig scaler = GameConfig.getInstance();
	private boolean magnifierDrawn = false;
	Context context;

	public ImageMagnifier(Context context) {
		super(context);
		initPaints();
		this.context = context;
	}

	public ImageMagnifier(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
		this.context = context;
	}

	public ImageMagnifier(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
		this.context = context;

	}

	private void initPaints() {
		touchPoint = new PointF(0, 0);
		matrix = new Matrix();
		magnifierPaint = new Paint();
		backgroundPaint = new Paint();
		cardPaint = new Paint();

	}

	/**
	 * An id of 0 is ignored. The card is scaled to pW = screenHeight*69/1280 and pH = pW*90/69 in
	 * integer arithmetic; for example, a screenHeight of 1280 gives 69 by 90 pixels.
	 */
	public void setCard(int cardId) {
		if (cardId == 0) {
			return;
		}
		Bitmap card = ((BitmapDrawable) getResources().getDrawable(cardId)).getBitmap();
		int pW = scaler.screenHeight * 69 / 1280;
		int pH = pW * 90 / 69;
		int w = card.getWidth();
		int h = card.getHeight();
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale((float) pW / w, (float) pH / h);
		cardImage = Bitmap.createBitmap(card, 0, 0, w, h, scaleMatrix, false);
		regenerateCache();


	}

	public final void magnifyAt(int x, int y) {
		// Magnifies only when x lies strictly between scaler's scaleHeight(28) and
		// scaleHeight(921) and y strictly between scaleWidth(135) and scaleWidth(520). Outside
		// that area, the drawing cache is built if missing and the lens is hidden.
		if (!(x > scaler.scaleHeight(28) && x < scaler.scaleHeight(921) && y > scaler.scaleWidth(135) && y < scaler.scaleWidth(520))) {
			if (getDrawingCache() == null) {
				buildDrawingCache();
			}

			stopMagnify();
			magnifierDrawn = false;
			return;
		}
		touchPoint.x = x;
		touchPoint.y = (y);
		magnifying = true;
		invalidate();
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	public final void stopMagnify() {
		magnifying = false;
		invalidate();
	}

	public final void regenerateCache() {
		try {
			Logger.log("_IMAGE_MAGNIFIER regenerating cache image");
			setDrawingCacheEnabled(true);
			// Destroying the cache before rebuilding it makes the snapshot show the view as it
			// currently looks. If an exception is logged, snapshot keeps its previous bitmap.
			destroyDrawingCache();
			buildDrawingCache();
			snapshot = Bitmap.createBitmap(getDrawingCache());


		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("_IMAGE_MAGNIFIER exception");
		}
	}

	@Override
	public void buildDrawingCache() {
		super.buildDrawingCache();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the lens and the card sit on top of them.
		super.dispatchDraw(canvas);

		if (magnifying) {
			magnifierDrawn = true;
			// the cached snapshot is drawn twice as large around the touch point, with the selected card below it
			shader = new BitmapShader(snapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			magnifierPaint.setShader(shader);
			backgroundPaint.setColor(getResources().getColor(R.color.magnifier_bg));
			matrix.reset();

			int cardHeight = scaler.screenHeight;
 			int cardWidth = scaler.screenWidth;

			// The scale pivots on a point scaleWidth(50) above the touch, so content at that point
			// stays in place while everything around it doubles.
			matrix.postScale(2.0f, 2f, touchPoint.x, touchPoint.y - scaler.scaleWidth(50));
			magnifierPaint.getShader().setLocalMatrix(matrix);

			// With a screenHeight of 1280 and a screenWidth of 720, the lens spans x-125 to x+125
			// horizontally and y-325 to y-150 vertically, so it sits above the finger.
			float x0 = touchPoint.x - (cardHeight * 125 / 1280);
			float y0 = touchPoint.y - (cardWidth * 325 / 720);

			float x1 = touchPoint.x + (cardHeight * 125 / 1280);
			float y1 = touchPoint.y - (cardWidth * 150 / 720);

			// The background colour is filled first, so transparent areas of the snapshot show it
			// rather than the children beneath.
			canvas.drawRect(x0, y0, x1, y1, backgroundPaint);
			canvas.drawRect(x0, y0, x1, y1, magnifierPaint);
			if (cardImage != null) {

				// The card is centred in the lens, shifted left by screenHeight*2/1280, and its
				// bottom sits screenWidth*41/720 above the lens's lower edge.
				canvas.drawBitmap(cardImage, x0 + (x1 - x0) / 2f - cardImage.getWidth() / 2 - cardHeight * 2 / 1280, y1 - cardImage.getHeight() - cardWidth * 41 / 720,cardPaint);
			}

		}
	}


	/** The table screen's names for the lens: clear/reset/resetMagnify end it, refresh/show take a new snapshot. */
	public final void clear() {
		stopMagnify();
	}

	public final void reset() {
		stopMagnify();
	}

	public final void resetMagnify() {
		stopMagnify();
	}

	public final void refresh() {
		regenerateCache();
	}

	public final void show() {
		regenerateCache();
		invalidate();
	}
}
