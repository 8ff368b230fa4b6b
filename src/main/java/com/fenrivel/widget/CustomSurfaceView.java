/*
 * A drawing surface that composes a scene bitmap, a white 80-pixel footer carrying a scaled bottom
 * image, and a mark bitmap that can be moved, resized and deleted through on-screen handles. A
 * background MyThread, started in surfaceCreated and stopped in surfaceDestroyed or recycle, calls
 * drawCanvas roughly every 30 ms. getCanvasBitmap renders the same content off screen without the
 * handles. Touch handling changes mX, mY, mWidth and mHeight, which both drawing and hit tests
 * read. Recycling, the render loop and off-screen rendering all synchronize on the SurfaceHolder,
 * so a bitmap is not recycled while it is being drawn.
 */
package com.fenrivel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenrivel.R;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private Paint mPaint;

	private MyThread myThread;
	private Context mContext;

	private Bitmap scenceBitmap = null;
	private Bitmap bottomBitmap = null;
	private Bitmap markBitmap = null;
	private Bitmap clearBitmap = null;
	private Bitmap scaleBitmap = null;

	/**
	 * Top-left corner and size of the mark in view pixels; the outline, both handles and every hit
	 * area are derived from these four values.
	 */
	private int mX, mY;
	private int mWidth, mHeight;
	private float rotateAngle = 0;
	private boolean hitFlag = false;
	private boolean selectFlag = false;
	private boolean clearFlag = false;
	private boolean scaleFlag = false;
	private int currentX, currentY;

	private Rect scenceAreaRect = new Rect();
	private Rect bottomAreaRect = new Rect();
	private Rect markAreaRect = new Rect();
	private Rect clearAreaRect = new Rect();
	private Rect scaleAreaRect = new Rect();
	private Rect bigScaleAreaRect = new Rect();
	private Rect srcRect = new Rect();

	/**
	 * Stays true until initMarkBitmap places a mark, and clearMarkBitmap sets it back. Only the
	 * next mark after a clear gets the default placement; replacing a mark without clearing keeps
	 * the current geometry.
	 */
	private boolean firstFlag = true;

	public final double PI = 3.1415926;

	public CustomSurfaceView(Context context) {
		super(context);
	}

	public Bitmap getScenceBitmap() {
		return scenceBitmap;
	}

	public void setScenceBitmap(Bitmap scenceBitmap) {
		this.scenceBitmap = scenceBitmap;
	}

	public Bitmap getMarkBitmap() {
		return markBitmap;
	}

	public void setMarkBitmap(Bitmap markBitmap) {
		this.markBitmap = markBitmap;
		initMarkBitmap();
	}

	public void initMarkBitmap() {
		if (markBitmap == null) {
			return;
		}

		if (firstFlag) {
			mX = 100;
			// Places the mark 100 px from the left with its bottom 400 px above the view's bottom;
			// for a 1600 px tall view and a 200 px tall mark, mY is 1000.
			mY = getHeight() - markBitmap.getHeight() - 400;
			mWidth = markBitmap.getWidth();
			mHeight = markBitmap.getHeight();
			rotateAngle = 0;
			firstFlag = false;
		}
	}
	
	public void clearMarkBitmap() {
		// Locks on the holder because the render thread draws while holding the same lock, so it
		// cannot draw a bitmap that is being recycled.
		synchronized (getHolder()) {
			if (markBitmap != null && !markBitmap.isRecycled()) {
				markBitmap.recycle();
				markBitmap = null;
			}
		}
		
		mX = 0;
		mY = 0;
		mWidth = 0;
		mHeight = 0;
		rotateAngle = 0;
		firstFlag = true;
	}

	public int getmX() {
		return mX;
	}

	public void setmX(int mX) {
		this.mX = mX;
	}

	public int getmY() {
		return mY;
	}

	public void setmY(int mY) {
		this.mY = mY;
	}

	public Bitmap getCanvasBitmap() {
		Bitmap returnBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnBitmap);

		synchronized (getHolder()) {
			// Clearing the selection first keeps the outline and handles out of the exported
			// image; the selection stays off until a later touch selects the mark again.
			selectFlag = false;
			drawCanvas(canvas);
		}
		canvas.save();
		canvas.restore();
		return returnBitmap;
	}

	public void recycle() {
		// Stops the render loop before recycling; the interrupt wakes its 30 ms sleep, and the
		// loop then sees isRun is false.
		if (myThread != null) {
			myThread.isRun = false;
			myThread.interrupt();
		}

		synchronized (getHolder()) {
			if (scenceBitmap != null && !scenceBitmap.isRecycled()) {
				try {
					scenceBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				scenceBitmap = null;
			}
			if (markBitmap != null && !markBitmap.isRecycled()) {
				try {
					markBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				markBitmap = null;
			}
			if (clearBitmap != null && !clearBitmap.isRecycled()) {
				try {
					clearBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				clearBitmap = null;
			}
			if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
				try {
					scaleBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				scaleBitmap = null;
			}
			if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
				try {
					bottomBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
				bottomBitmap = null;
			}
		}
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		holder = getHolder();
		// register SurfaceHolder.Callback
		holder.addCallback(this);
		// create mPaint
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		// The handle and footer images are decoded once here and released only by recycle.
		clearBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.markdelete);
		scaleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.markmodify);
		bottomBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sharebottom);
	}

	public CustomSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Starts a thread only when none is held or the held one has finished; surfaceDestroyed
		// drops the reference, so each new surface gets a fresh thread.
		if (myThread == null || !myThread.isAlive()) {
			myThread = new MyThread(holder);
			myThread.isRun = true;
			myThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (myThread != null) {
			myThread.isRun = false;
			myThread.interrupt();
		}
		myThread = null;
	}

	/**
	 * DrawCanvas
	 */

	public void drawCanvas(Canvas canvas) {
		if (canvas == null) {
			return;
		}

		if (scenceBitmap != null && !scenceBitmap.isRecycled()) {
			srcRect.set(0, 0, scenceBitmap.getWidth(), scenceBitmap.getHeight());
			// The scene is stretched to the full width and to the view height minus 80 px, which
			// leaves room for the footer strip.
			scenceAreaRect.set(0, 0, getWidth(), getHeight() - 80);
			canvas.drawBitmap(scenceBitmap, srcRect, scenceAreaRect, null);

			mPaint.setAlpha(0xff);
			mPaint.setColor(0xffffffff);
			mPaint.setStyle(Paint.Style.FILL);
			scenceAreaRect.set(0, getHeight() - 80, getWidth(),
					getHeight());
			canvas.drawRect(scenceAreaRect, mPaint);

			// scale the bottom bitmap to the 80px bottom bar
			float scale = 80.0f / bottomBitmap.getHeight();
			srcRect.set(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
			scenceAreaRect.set(scenceAreaRect.centerX() - (int) (bottomBitmap.getWidth() * scale / 2),
					getHeight() - 80,
					scenceAreaRect.centerX() + (int) (bottomBitmap.getWidth() * scale / 2), getHeight());
			canvas.drawBitmap(bottomBitmap, srcRect, scenceAreaRect, null);
		}

		if (markBitmap != null && !markBitmap.isRecycled()) {
			srcRect.set(0, 0, markBitmap.getWidth(), markBitmap.getHeight());
			markAreaRect.set(mX, mY, mX + mWidth, mY + mHeight);
			// sort swaps the edges if the width or height is negative, so the rectangle can still
			// be drawn.
			markAreaRect.sort();
			mPaint.setAlpha(0xff);
			canvas.drawBitmap(markBitmap, srcRect, markAreaRect, mPaint);
		}

		if(selectFlag) {
			mPaint.setColor(0xff0000ff);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);
			if (markAreaRect != null) {
				canvas.drawRect(markAreaRect, mPaint);
			}
			
			srcRect.set(0,0,clearBitmap.getWidth(),clearBitmap.getHeight());
			// The delete handle is a 40x40 square centred on the mark's top-left corner; the
			// resize handle below it is centred on the bottom-right corner.
			clearAreaRect.set(mX - 20, mY - 20, mX + 20, mY + 20);
			canvas.drawBitmap(clearBitmap, srcRect, clearAreaRect, null);
			srcRect.set(0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight());
			scaleAreaRect.set(mX + mWidth - 20, mY + mHeight - 20, mX + mWidth + 20, mY + mHeight + 20);
			canvas.drawBitmap(scaleBitmap, srcRect, scaleAreaRect, null);
		}
	}

	public boolean isHitMarkArea(int x, int y) {
		if (markAreaRect == null) {
			return false;
		}
		
		// Rebuilt from the current geometry, so the test matches the latest move even if no frame
		// has been drawn since.
		markAreaRect.set(mX, mY, mX + mWidth, mY + mHeight);

		if (markAreaRect.contains(x, y)) {
			return true;
		}

		return false;
	}

	public boolean isHitClearArea(int x, int y) {
		if (clearAreaRect == null) {
			return false;
		}

		clearAreaRect.set(mX - 20, mY - 20, mX + 20, mY + 20);

		if (clearAreaRect.contains(x, y)) {
			return true;
		}

		return false;
	}

	public boolean isHitScaleArea(int x, int y) {
		if (scaleAreaRect == null) {
			return false;
		}

		scaleAreaRect.set(mX + mWidth - 20, mY + mHeight - 20, mX + mWidth + 20, mY + mHeight + 20);
		// 放大点击区域
		bigScaleAreaRect.set(scaleAreaRect.left - 10, scaleAreaRect.top - 10, scaleAreaRect.right + 10,
				scaleAreaRect.bottom + 10);

		if (bigScaleAreaRect.contains(x, y)) {
			return true;
		}

		return false;
	}

	/**
	 * events
	 */
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// event.getAction():多点触控
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			currentX = (int) event.getX();
			currentY = (int) event.getY();

			hitFlag = isHitMarkArea((int) event.getX(), (int) event.getY());
			clearFlag = isHitClearArea((int) event.getX(), (int) event.getY());
			scaleFlag = isHitScaleArea((int) event.getX(), (int) event.getY());

			// Delete wins over every other hit: the mark is recycled and all flags are cleared,
			// which ends the gesture.
			if (clearFlag) {
				clearMarkBitmap();
				scaleFlag = false;
				hitFlag = false;
				selectFlag = false;
				clearFlag = false;
				return true;
			}

			selectFlag = hitFlag;
			// When both the body and the resize handle are hit, resizing takes precedence over
			// dragging.
			if (scaleFlag) {
				hitFlag = false;
			}
			if (hitFlag || scaleFlag) {
				selectFlag = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			hitFlag = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (hitFlag) {
				// Moves the mark by the distance since the previous event; currentX and currentY
				// are refreshed after each handled move.
				mX += (int) event.getX() - currentX;
				mY += (int) event.getY() - currentY;
			} else if (scaleFlag) {
				float angle = CalcAngle((int) event.getX(), (int) event.getY());
				if (angle > 180 && angle <= 360)
					rotateAngle = angle - 315;
				else
					rotateAngle = angle + 360 - 315;

				// A single delta, the smaller of dx and dy, changes both sides by the same amount.
				// Example: dragging the handle by (30, 10) gives 10, so a 200x200 mark at (100,
				// 100) becomes 210x210 at (95, 95) and grows about its centre.
				int deltawidth = (int) (Math.min((int) event.getX() - currentX, (int) event.getY() - currentY));
				// A resize that would leave either side at 100 px or less is dropped. Returning
				// early skips the currentX and currentY update, so the next move's delta is
				// measured from the last accepted point.
				if (mWidth + deltawidth <= 100)
					return true;
				if (mHeight + deltawidth <= 100)
					return true;

				mX = mX - deltawidth / 2;
				mY = mY - deltawidth / 2;
				mWidth += deltawidth;
				mHeight += deltawidth;
			}

			currentX = (int) event.getX();
			currentY = (int) event.getY();

			break;
		}
		return true;
	}

	/**
	 * Returns the direction of (x, y) in degrees from 0 up to 360, measured counterclockwise with
	 * screen y negated. For example, (1, -1) gives about 45 and (0, 5) gives 270; near-zero
	 * components take the fixed shortcuts.
	 */
	public float CalcAngle(float x, float y) {
		float hebian;
		float duibian;
		hebian = java.lang.Math.abs(y);
		duibian = java.lang.Math.abs(x);
		// calculate angle
		if ((duibian < 0.0001) && (hebian < 0.0001))
			return 0;
		if ((duibian < 0.0001) && (y > 0))
			return 270;
		if ((duibian < 0.0001) && (y < 0))
			return 90;
		if ((hebian < 0.0001) && (x > 0))
			return 0;
		if ((hebian < 0.0001) && (x < 0))
			return 180;

		float jiaodu = (float) (java.lang.Math.atan2(-y, x) * 180 / PI);
		if (jiaodu < 0) {
			jiaodu += 360;
		}
		return jiaodu;
	}

	/**
	 * Rotates (x1, y1) about (x0, y0) by rot degrees and truncates the result to int. Multiples of
	 * 180 use an exact point reflection, so (10, 5) rotated about (5, 5) by 180 gives (0, 5).
	 */
	public Point RotatePoint(int x0, int y0, int x1, int y1, int rot) {
		double c, s;
		Point pt = new Point(x1, y1);
		if (rot % 360 == 0)
			return pt;

		if (rot % 180 == 0) {
			pt.set(2 * x0 - x1, 2 * y0 - y1);
			return pt;
		}

		double rad = rot * PI / 180;
		c = java.lang.Math.cos(rad);
		s = java.lang.Math.sin(rad);
		pt.x = (int) (c * (x1 - x0) - s * (y1 - y0) + x0);
		pt.y = (int) (s * (x1 - x0) + c * (y1 - y0) + y0);
		return pt;
	}

	class MyThread extends Thread {
		private SurfaceHolder holder;
		public boolean isRun;

		public MyThread(SurfaceHolder holder) {
			this.holder = holder;
			isRun = true;
		}

		@Override
		public void run() {
			// Each pass locks the canvas, draws, and sleeps about 30 ms while still holding the
			// holder lock, so other synchronized callers wait up to one frame.
			while (isRun) {
				Canvas canvas = null;
				try {
					synchronized (holder) {
						canvas = holder.lockCanvas();
						drawCanvas(canvas);
						Thread.sleep(30);
					}
				} catch (Exception e) {
					// An interrupt during the sleep lands here, and the loop then re-checks isRun.
					e.printStackTrace();
				} finally {
					// lockCanvas can return null when no surface is available; drawCanvas ignores
					// a null canvas, and only a canvas that was actually locked is posted back.
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
			}

		}
	}
}
