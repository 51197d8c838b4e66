package agi.app.cardbuilder.signature;

import agi.product.PathWrapper;
import agi.product.util.Path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports user drawn signature.
 */
public class SignatureCanvasView extends View {
	/**
	 * Set once from the view's drawing rect on first use and never refreshed, so later size
	 * changes do not move the touch area.
	 */
	public Rect dirtyRect;
	public int currentX, currentY;
	public float lastX, lastY;
	public Paint paint;
	public Canvas canvas;
	public Bitmap bitmap;
	public boolean drawing;
	
	public Path currentPath;

	/**
	 * Paths
	 */
	public List<PathWrapper> paths;
	
	/**
	 * Flag to mark that one path is done.
	 */
	public boolean pathEnded = false;

	/**
	 * This represents the size of the signature stylus.
	 */
	public float penSize;
	/**
	 * This is the colour of the signature stylus.
	 */
	public int color = Color.WHITE;
	
	/**
	 * Clears drawing canvas.
	 */
	public void clear() {
		// Does nothing until onSizeChanged has created the canvas; before that the stored paths
		// are kept as well.
		if (canvas != null) {
			paths.clear();
			// CLEAR mode wipes the bitmap to transparent. The xfermode is reset afterwards so
			// later strokes draw normally.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			invalidate();
			paint.setXfermode(null);
		}
	}
	
	public final void ensureDrawingRect() {
		if (dirtyRect == null) {
			dirtyRect = new Rect();
			getDrawingRect(dirtyRect);
		}
	}
	
	public final boolean isInside(float x, float y) {
		ensureDrawingRect();
		return dirtyRect.contains((int)x, (int)y);
	}
	
	
	public final void lineTo(float x, float y) {
		currentX = (int)x;
		currentY = (int)y;
		// Before the bitmap exists, or outside a stroke, only the last point moves, so the next
		// segment starts here.
		if (drawing && bitmap != null && currentPath != null) {
			currentPath.lineTo(currentX, currentY);
			canvas.drawLine(lastX, lastY, currentX, currentY, paint);
			invalidate();
		}
		// Holds the int-truncated point, so consecutive segments meet exactly.
		lastX = currentX;
		lastY = currentY;
	}

	public void setColor(int color) {
		this.color  = color;
		paint.setColor(color);
	}
	
	/**
	 * Disposes memory taken by the bitmap area.
	 */
	public void releaseBitmap() {
		if (bitmap != null && (!bitmap.isRecycled())) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public SignatureCanvasView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public SignatureCanvasView(Context context, AttributeSet attrs) {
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
	public SignatureCanvasView(Context context, AttributeSet attrs, int defStyle) {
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
		paths = new ArrayList<PathWrapper>();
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
		// The bitmap only grows and keeps its drawing. Example: with a 300x200 bitmap and a
		// 400x150 view, a new 400x200 bitmap gets the old one copied to its top-left corner.
		if (curW >= w && curH >= h) {
			return;
		}

		if (curW < w)
			curW = w;
		if (curH < h)
			curH = h;

		boolean firstBitmap = (bitmap == null);
		Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
				Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas();
		newCanvas.setBitmap(newBitmap);
		if (bitmap != null) {
			newCanvas.drawBitmap(bitmap, 0, 0, null);
		}
		bitmap = newBitmap;
		canvas = newCanvas;
		if (firstBitmap) {
			setPaths(paths);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isInside(event.getX(), event.getY())) {
				pathEnded = false;
				drawing = true;
				currentPath = new Path();
				
				lastX = event.getX();
				lastY = event.getY();
				currentPath.moveTo(lastX, lastY);
			}
			
			return true;
		case MotionEvent.ACTION_MOVE:
			drawing = true;
			// Leaving the area sets pathEnded. Re-entering stores the previous stroke and starts a
			// new one at the re-entry point, so no line bridges the gap.
			if (isInside(event.getX(), event.getY())) {
				if (pathEnded) {
					if (currentPath != null) {
						paths.add(new PathWrapper(currentPath, 0, penSize));
					}
					
					currentPath = new Path();
					
					lastX = event.getX();
					lastY = event.getY();
					currentPath.moveTo(lastX, lastY);

					pathEnded = false;
				}
				
				// Samples batched since the last move are replayed first, so fast strokes keep
				// their shape.
				int N = event.getHistorySize();
				for (int i = 0; i < N; i++) {
					lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				lineTo(event.getX(), event.getY());
			} else {
				pathEnded = true;
			}
			
			return true;
		case MotionEvent.ACTION_UP:
			// The final point is drawn only while the stroke is still inside the area. The current
			// path, once a stroke has begun inside, is stored on every up.
			if (!pathEnded && isInside(event.getX(), event.getY())) {
				lineTo(event.getX(), event.getY());
			}
			pathEnded = true;
			drawing = false;
			if (currentPath != null) {
				paths.add(new PathWrapper(currentPath, 0, penSize));
			}
			return true;
		case MotionEvent.ACTION_OUTSIDE:
			pathEnded = true;
			drawing = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			pathEnded = true;
			drawing = false;
			return true;
		}

		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		  // Trackball values are relative: each delta is scaled by precision and added to the last
		  // point. Example: currentX 100, delta 2 and precision 1.5 give 103. The drawing flag is
		  // restored afterwards.
		  boolean wasDrawing = drawing;
		  drawing = true;
		    
		  if (event.getAction() == MotionEvent.ACTION_DOWN) {
			currentPath = new Path();
			
			lastX = event.getX();
			lastY = event.getY(); 
		  }
		  int N = event.getHistorySize();
		  int baseX = currentX, baseY = currentY;
		  float scaleX = event.getXPrecision(), scaleY = event.getYPrecision();
		        
		  for (int i = 0; i < N; i++) {
		    lineTo(baseX + event.getHistoricalX(i)*scaleX, 
		           baseY + event.getHistoricalY(i)*scaleY);
		  }
		  lineTo(baseX + event.getX()*scaleX, baseY + event.getY()*scaleY);
		  
		  drawing = wasDrawing;
		  return true;
	}

	/**
	 * Replaces signature paths on canvas with new set.
	 * 
	 * @param paths
	 */
	public void setPaths(List<PathWrapper> paths) {
		this.paths = paths;
		// While the colour is still the default white, each path's stored colour is used.
		// Otherwise every path takes the paint's current colour.
		boolean hasColorSet = (color == Color.WHITE);
		for (PathWrapper path1 : this.paths) {
			paint.setStrokeWidth(path1.width);
			if (hasColorSet) {
				paint.setColor(path1.color);
			}
			// Before onSizeChanged creates the canvas, the paths are drawn when it does. Paths are
			// drawn over the existing bitmap without clearing it.
			if (canvas != null) {
				canvas.drawPath(path1.path, paint);
			}
		}
		//reset width for new drawing
		paint.setStrokeWidth(penSize);
		invalidate();
	}

	/**
	 * Set the size of the signature stylus.
	 * 
	 * @param penSize
	 *            The size of the signature stylus.
	 */
	public void setPenSize(float penSize) {
		this.penSize = penSize;
		paint.setStrokeWidth(penSize);
	}
}
