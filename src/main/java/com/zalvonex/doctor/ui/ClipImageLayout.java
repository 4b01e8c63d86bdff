/*
 * Lets the user pan and pinch an image under a fixed square frame and crops what lies inside it.
 * Two full-size children are stacked: ZoomView draws the image through its own matrix, and
 * BorderView paints the dimmed surround and the outline on top. frameSide, frameLeft and frameTop
 * give the one frame geometry used for drawing, for keeping image edges outside the frame, and for
 * cropping. setBitmap clears the fitted flag so the next layout refits the new image, and clip
 * renders ZoomView offscreen and cuts out the frame.
 */
package com.zalvonex.doctor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪控件：可拖动、缩放的图片上方盖一个正方形取景框，clip()取出框内部分
 */
public class ClipImageLayout extends RelativeLayout {

	private ZoomView mZoomView;
	private int mPadding;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20dp in pixels, the least gap between the frame and each side edge; at density 3 this is
		// 60 px.
		mPadding = (int) (20 * getResources().getDisplayMetrics().density);
		mZoomView = new ZoomView(context);
		addView(mZoomView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBitmap(Bitmap bitmap) {
		// Clearing mInit first lets the layout pass that requestLayout triggers refit and recenter
		// the new image.
		mZoomView.mInit = false;
		mZoomView.setImageBitmap(bitmap);
		mZoomView.requestLayout();
	}

	/** 截取取景框内的图片（可在子线程调用） */
	public Bitmap clip() {
		// Needs a laid-out view, since Bitmap.createBitmap rejects a zero width or height. The
		// whole view is rendered with the current matrix, then the frame square is cut from it.
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		mZoomView.draw(new Canvas(bmp));
		return Bitmap.createBitmap(bmp, frameLeft(), frameTop(), frameSide(), frameSide());
	}

	private int frameSide() {
		// Example: a 1080x1500 view at density 3 gives min(1080 - 120, 1500) = 960, so frameLeft
		// is 60 and frameTop is 270.
		return Math.min(getWidth() - 2 * mPadding, getHeight());
	}

	private int frameLeft() {
		return (getWidth() - frameSide()) / 2;
	}

	private int frameTop() {
		return (getHeight() - frameSide()) / 2;
	}

	/** 可拖动、双指缩放的图片 */
	private class ZoomView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
		private final Matrix mMatrix = new Matrix();
		private final float[] mValues = new float[9];
		private ScaleGestureDetector mScaleDetector;
		private float mMinScale, mLastX, mLastY;
		private int mLastCount;
		/**
		 * Set once the image has been fitted; setBitmap clears it.
		 */
		boolean mInit;

		ZoomView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, this);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			Drawable d = getDrawable();
			// Skips refitting when the image is already fitted, when there is no image, or before
			// the view has a size.
			if (mInit || d == null || getWidth() == 0) return;
			// 初始缩放：图片短边刚好铺满取景框，居中
			mMinScale = Math.max((float) frameSide() / d.getIntrinsicWidth(), (float) frameSide() / d.getIntrinsicHeight());
			// Example: a 2000x1000 image with a 960 frame gives max(0.48, 0.96) = 0.96 and is
			// drawn at 1920x960. The short edge fills the frame, and this becomes the smallest
			// zoom allowed.
			mMatrix.setScale(mMinScale, mMinScale);
			mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * mMinScale) / 2,
					(getHeight() - d.getIntrinsicHeight() * mMinScale) / 2);
			setImageMatrix(mMatrix);
			mInit = true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mScaleDetector.onTouchEvent(ev);
			int n = ev.getPointerCount();
			float x = 0, y = 0;
			for (int i = 0; i < n; i++) {
				// Averaging all pointers gives one focus point, so a two-finger drag pans by the
				// fingers' midpoint.
				x += ev.getX(i) / n;
				y += ev.getY(i) / n;
			}
			// When a finger is added or lifted, the midpoint jumps; restarting from the new
			// midpoint avoids a sudden pan.
			if (n != mLastCount) {
				mLastX = x;
				mLastY = y;
				mLastCount = n;
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				update();
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Zero forces the next touch to take a fresh start point.
				mLastCount = 0;
				break;
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (getDrawable() == null) return true;
			mMatrix.getValues(mValues);
			float scale = mValues[Matrix.MSCALE_X];
			// Clamps the factor so the scale stays between mMinScale and four times it. With
			// mMinScale 0.96, scale 3.6 and factor 1.2, the cap is 3.84 / 3.6 ≈ 1.067, so the
			// scale ends at 3.84.
			float f = Math.max(mMinScale / scale, Math.min(detector.getScaleFactor(), mMinScale * 4 / scale));
			mMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
			update();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		/** 不让图片边缘进入取景框，然后应用矩阵 */
		private void update() {
			Drawable d = getDrawable();
			if (d == null) return;
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mMatrix.mapRect(r);
			int left = frameLeft(), top = frameTop(), side = frameSide();
			// If the image's left edge has moved inside the frame, it is shifted back to the
			// frame's left. Otherwise, if its right edge is inside, it is shifted out, and dy
			// follows the same rule. Since the scale never drops below mMinScale, the image spans
			// the frame and both sides never need fixing at once.
			float dx = r.left > left ? left - r.left : r.right < left + side ? left + side - r.right : 0;
			float dy = r.top > top ? top - r.top : r.bottom < top + side ? top + side - r.bottom : 0;
			mMatrix.postTranslate(dx, dy);
			setImageMatrix(mMatrix);
		}
	}

	/** 半透明遮罩加正方形边框 */
	private class BorderView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		BorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), h = getHeight(), left = frameLeft(), top = frameTop(), side = frameSide();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xAA000000);
			// The four rectangles cover the areas above, below, left and right of the frame,
			// leaving the square itself undimmed.
			canvas.drawRect(0, 0, w, top, mPaint);
			canvas.drawRect(0, top + side, w, h, mPaint);
			canvas.drawRect(0, top, left, top + side, mPaint);
			canvas.drawRect(left + side, top, w, top + side, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			// Converts the 2dp outline width to pixels.
			mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			canvas.drawRect(left, top, left + side, top + side, mPaint);
		}
	}
}
