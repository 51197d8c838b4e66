/*
 * Shows a signature by painting stored paths into an offscreen bitmap and copying that bitmap to
 * the screen in onDraw. setPaths only stores the list, and the paths are drawn onto the bitmap
 * only when onSizeChanged creates or grows it, so the list should be set before the view is sized.
 */
package agi.app.cardbuilder.signature;

import agi.product.PathWrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays stored signature paths.
 *
 */
public class SignatureView extends View {
	public Paint paint;
	public Canvas canvas;
	public Bitmap bitmap;

	/**
	 * Paths
	 */
	public ArrayList<PathWrapper> paths;

	public SignatureView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SignatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Creates graphic resources for signature painting. See
	 * {@link PathWrapper}.
	 */
	public final void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 0, 0, 0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Returns paths of the signature
	 * 
	 * @return
	 */
	public List<PathWrapper> getPaths() {
		return paths;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		int curW = (bitmap != null ? bitmap.getWidth() : 0);
		int curH = (bitmap != null ? bitmap.getHeight() : 0);
		// The bitmap only grows: each side becomes the larger of its old and new value, so 300x200
		// resized to 250x400 gives 300x400, and no growth means nothing is redrawn.
		if (curW >= w && curH >= h) {
			return;
		}

		if (curW < w)
			curW = w;
		if (curH < h)
			curH = h;

		Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
				Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas();
		newCanvas.setBitmap(newBitmap);
		// Copies the old content to the top-left so earlier drawing survives the larger bitmap.
		if (bitmap != null) {
			newCanvas.drawBitmap(bitmap, 0, 0, null);
		}
		bitmap = newBitmap;
		canvas = newCanvas;
		// Each path uses its own width and colour and is drawn over the copied content.
		for (PathWrapper path1 : paths) {
			paint.setStrokeWidth(path1.width);
			paint.setColor(path1.color);
			canvas.drawPath(path1.path, paint);
		}
	}

	/**
	 * Replaces signature paths with new set.
	 * 
	 * @param paths
	 */
	public void setPaths(ArrayList<PathWrapper> paths) {
		// Only keeps the reference; nothing is drawn or invalidated here.
		this.paths = paths;
	}

}
