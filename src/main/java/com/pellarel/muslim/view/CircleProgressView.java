/*
 * Draws a circular progress dial: a yellow full disk, a white wedge sweeping clockwise from the
 * top by the progress angle, a smaller green disk on top that leaves a ring of the wedge visible,
 * and a dot bitmap placed on the circle at the progress angle. CircleAttribute holds the paints
 * and the two ovals, and its constructor also loads the dot bitmap and allocates the dot rectangle
 * used by the outer view. onSizeChanged sizes the ovals through autoFix, then reapplies the
 * current progress so the dot follows the new size.
 */
package com.pellarel.muslim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pellarel.muslim.R;

public class CircleProgressView extends View {
	private static final String TAG = "CircleProgressView";

	/**
	 * Built in defaultParam during construction; building it sets mDot, mDotRadius and mDotRect,
	 * which every later sizing and drawing step reads.
	 */
	private CircleAttribute mCircleAttribute;
	private Rect mDotRect;

	/**
	 * x and y position of dot
	 */
	public int mCircleX;

	/**
	 * Like mCircleX, this is the view centre shifted up and left by the dot's full width;
	 * setmSubCurProgress adds that width back.
	 */
	public int mCircleY;

	/**
	 * this radius is calculate from mDotRadius
	 */
	private int mCircleRadius;
	/**
	 * Half the dot bitmap width, set in the CircleAttribute constructor.
	 */
	private int mDotRadius;

	/**
	 * 总进度
	 */
	private int mMaxProgress = 100;

	/**
	 * 当前进度
	 */
	private int mSubCurProgress;

	/**
	 * 根据当前进度算出的相对角度
	 */
	public int mAngle;

	/**
	 * 环形进度
	 */
	public static final int ARC = 0;

	private Bitmap mDot;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultParam();
	}

	/**
	 * 初始化默认变量
	 */
	private void defaultParam() {
		mCircleAttribute = new CircleAttribute();
		mMaxProgress = 100;
		mSubCurProgress = 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/**
		 * 画底下大圆
		 */
		canvas.drawArc(mCircleAttribute.mRoundOval, 0, 360, mCircleAttribute.mBRoundPaintsFill,
				mCircleAttribute.mBottomPaint);

		/**
		 * 画以进度为角的外框大圆
		 */
		canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos, mAngle,
				mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mSubPaint);

		/**
		 * 画小圆
		 */
		canvas.drawArc(mCircleAttribute.inRoundOval, 0, 360, mCircleAttribute.mBRoundPaintsFill,
				mCircleAttribute.mMainPaints);

		/**
		 * 画dot
		 */
		canvas.drawBitmap(mDot, null, mDotRect, null);
	}

	/**
	 * Progress maps linearly to degrees, e.g. 25 of 100 gives mAngle 90. For a 200x200 view and a
	 * 20 px dot, mCircleRadius is 90 and mCircleX is 80, so progress 25 gives dx 80 + 90 + 20 =
	 * 190 and a dot rect from 180 to 200. Progress 0 gives dy 80 - 90 + 20 = 10, a rect from 0 to
	 * 20 at the top edge.
	 */
	public void setmSubCurProgress(int progress) {
		this.mSubCurProgress = progress;
		mAngle = (int) (360f * mSubCurProgress / mMaxProgress);

		// angle measured from the top of the circle, in radians
		float radians = (float) ((mAngle - 90) * Math.PI / 180);

		int dx = (int) (mCircleX + mCircleRadius * Math.cos(radians));
		dx += mDot.getWidth();
		int dy = (int) (mCircleY + mCircleRadius * Math.sin(radians));
		dy += mDot.getWidth();

		this.mDotRect.left = dx - mDotRadius;
		this.mDotRect.right = mDotRadius + dx;
		this.mDotRect.top = dy - mDotRadius;
		this.mDotRect.bottom = mDotRadius + dy;

		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputes the same centre as onSizeChanged from the layout bounds, but does not move
		// the dot rect.
		mCircleX = (right - left) / 2 - mDot.getWidth();
		mCircleY = (bottom - top) / 2 - mDot.getWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCircleX = w / 2 - mDot.getWidth();
		mCircleY = h / 2 - mDot.getWidth();

		// autoFix must run before setmSubCurProgress, which reads the mCircleRadius that autoFix
		// sets.
		mCircleAttribute.autoFix(w, h);
		setmSubCurProgress(mSubCurProgress);
	}

	class CircleAttribute {

		/**
		 * With fill on, each drawArc call in onDraw paints a filled wedge through the centre, so
		 * the 0 to 360 calls paint whole disks.
		 */
		public boolean mBRoundPaintsFill = true;

		/**
		 * Start angle for the progress wedge; -90 is twelve o'clock in Canvas angles.
		 */
		public int mDrawPos = -90;

		public int mSubPaintColor = Color.WHITE;

		public int mBottomPaintColor = Color.YELLOW;

		public int mMainPaintColor = Color.parseColor("#1dae7f");

		public int mPaintWidth = 0; // default style is fill

		public RectF mRoundOval = new RectF();

		public RectF inRoundOval = new RectF();

		/**
		 * Extra inset of the inner disk beyond the outer one; it sets the visible ring width when
		 * padding is zero.
		 */
		public int mSidePaintInterval = 4;

		public int mTextPaintColor = Color.parseColor("#898989");

		public int mTextSize = 22;

		public Paint mMainPaints;

		public Paint mSubPaint;

		public Paint mBottomPaint;

		public Paint mTextPaint;

		public CircleAttribute() {
			mMainPaints = new Paint();
			mMainPaints.setAntiAlias(true);
			mMainPaints.setStyle(Paint.Style.FILL);
			mMainPaints.setStrokeWidth(this.mPaintWidth);
			mMainPaints.setColor(this.mMainPaintColor);

			mSubPaint = new Paint();
			mSubPaint.setAntiAlias(true);
			mSubPaint.setStyle(Paint.Style.FILL);
			mSubPaint.setStrokeWidth(this.mPaintWidth);
			mSubPaint.setColor(this.mSubPaintColor);

			mBottomPaint = new Paint();
			mBottomPaint.setAntiAlias(true);
			mBottomPaint.setStyle(Paint.Style.FILL);
			mBottomPaint.setStrokeWidth(this.mPaintWidth);
			mBottomPaint.setColor(this.mBottomPaintColor);

			mTextPaint = new Paint();
			mTextPaint.setAntiAlias(true);
			mTextPaint.setColor(this.mTextPaintColor);
			mTextPaint.setTextSize(this.mTextSize);
			mTextPaint.setTextAlign(Paint.Align.CENTER);

			mDot = BitmapFactory.decodeResource(getResources(), R.drawable.ic_dot);
			mDotRadius = mDot.getWidth() / 2;
			mDotRect = new Rect();
		}

		/**
		 * Both ovals are inset by the dot radius so the dot drawn on the circle stays inside the
		 * view. The outer oval honours padding, and the inner one uses mSidePaintInterval instead.
		 * mCircleRadius uses only the width, so in a non-square view the outer oval becomes an
		 * ellipse while the dot still moves on a circle.
		 */
		public void autoFix(int w, int h) {

			// fix inRoundOval size
			inRoundOval.set(this.mPaintWidth / 2 + mSidePaintInterval + mDotRadius, this.mPaintWidth / 2
					+ mSidePaintInterval + mDotRadius, w - mDotRadius - this.mPaintWidth / 2 - mSidePaintInterval, h
					- this.mPaintWidth / 2 - mSidePaintInterval - mDotRadius);

			// 左边多边距实际值
			int paddingLeft = CircleProgressView.this.getPaddingLeft();
			int paddingRight = CircleProgressView.this.getPaddingRight();
			int paddingTop = CircleProgressView.this.getPaddingTop();
			int paddingBottom = CircleProgressView.this.getPaddingBottom();

			final int realViewWidth = w;

			// calculate radius
			mCircleRadius = realViewWidth / 2 - mDotRadius;

			mRoundOval.set(this.mPaintWidth / 2 + paddingLeft + mDotRadius, this.mPaintWidth / 2 + paddingTop
					+ mDotRadius, realViewWidth - mDotRadius - paddingRight - mPaintWidth / 2, h
					- paddingBottom - this.mPaintWidth / 2 - mDotRadius);
		}
	}

}
