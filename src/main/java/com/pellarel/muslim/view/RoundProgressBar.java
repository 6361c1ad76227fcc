/*
 * Draws a stroked arc whose sweep is the progress share of the maximum, starting at twelve o'clock
 * and running clockwise; max, progress, stroke width and colour come from the round_progress
 * styleable attributes.
 */
package com.pellarel.muslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pellarel.muslim.R;

public class RoundProgressBar extends View{
	private Paint mPaint;
	private int mMaxProgress;
	private int mProgressColor;
	private int mProgress;
	private float mRoundWidth;
	private RectF mRectF;

	public RoundProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
		mPaint = new Paint();
		mRectF = new RectF();
		mMaxProgress = 0;
		mRoundWidth = 0.0f;
		mProgressColor = 0;
		mProgress = 0;
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.round_progress);
		//默认最大值为100
		mMaxProgress = a.getInt(R.styleable.round_progress_max, 100);
		//默认当前进度为0
		mProgress = a.getInt(R.styleable.round_progress_progress, 0);
		//默认弧形宽度为10px
		mRoundWidth = a.getDimensionPixelSize(R.styleable.round_progress_roundWidth, 10);
		//默认为青色
		mProgressColor = a.getColor(R.styleable.round_progress_roundProgressColor, Color.CYAN);
		// The values are already stored in fields, so the TypedArray can be recycled right away.
		a.recycle();
	}
	
	/**
	 * 更新进度条
	 * @param progress 要更新的进度值
	 */
	public void updateProgress(int progress){
		mProgress = progress;
		// postInvalidate lets progress be updated from a thread other than the UI thread.
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int centerX = getWidth()/2;
		int centerY = getHeight()/2;
		// Half the stroke is subtracted so the stroke's outer edge meets the shorter side: a
		// 200x100 view with width 10 gives centre (100, 50) and radius 45.
		int radius = (int)(Math.min(centerX, centerY)-0.5f*mRoundWidth);
		
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mProgressColor);
		mPaint.setStrokeWidth(mRoundWidth);		
		
		mRectF.set(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
		// Example: progress 30 of 100 sweeps 108 degrees.
		float angle = 360*(1.0f*mProgress/mMaxProgress);
		
		canvas.save();
		// Rotating by -90 about the centre turns Canvas angle 0, three o'clock, into twelve
		// o'clock; restore undoes the rotation for later drawing.
		canvas.rotate(-90, centerX, centerY);
		canvas.drawArc(mRectF, 0, angle, false, mPaint);		
		canvas.restore();		
	}
}
