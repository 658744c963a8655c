/*
 * Draws a round close button on an ImageView: onDraw paints a dark gray disc, a white ring and a
 * white X over whatever the ImageView itself draws. All shapes except the arc in DrawLine are
 * sized from m_iWidth and m_iHeight, which default to 45 by 45 unless setSize changes them, not
 * from the measured view size.
 */
package com.Fenravo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CancelView extends ImageView{
	public int m_iCount = 0;
	public int m_iStopCount = 20;
	public boolean m_bRun = false;
	int iCut = 2;
	int iSetCount = 90;
	public int m_iWidth = 45;
	public int m_iHeight = 45;
	public CancelView(Context context) {
		super(context);
	}
	public CancelView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        }
	public void DrawBK(Canvas c) {
		Paint paint = new Paint();
		paint.setColor(Color.DKGRAY);
		// With the default 45 by 45, integer division gives centre (22, 22) and radius (45 - 24) /
		// 2 = 10.
		c.drawCircle(m_iWidth/2, m_iHeight/2, (m_iWidth - 24)/2, paint);
	}
	public void DrawCancel(Canvas c) {
		Paint mPaint1 = new Paint(Paint.LINEAR_TEXT_FLAG);
		mPaint1.setColor(0xFFFFFFFF);
		mPaint1.setStrokeWidth(12);
		mPaint1.setAntiAlias(true);
		// The two strokes join the one-third and two-thirds points; at 45 pixels they run from 15
		// to 30 on each axis.
		c.drawLine(m_iWidth/3, m_iHeight/3, m_iWidth*2/3, m_iHeight*2/3, mPaint1);
		c.drawLine(m_iWidth/3, m_iHeight*2/3, m_iWidth*2/3, m_iHeight/3, mPaint1);
	}
	public void DrawGrayLine(Canvas c) {
		Paint mPaint1 = new Paint(Paint.LINEAR_TEXT_FLAG);
		mPaint1.setStyle(Paint.Style.STROKE);
		mPaint1.setColor(0xFFFFFFFF);
		mPaint1.setTextSize(20);
		mPaint1.setStrokeWidth(12);
		mPaint1.setAntiAlias(true);
		// The ring's bounds are inset 16 pixels on every side, so at 45 pixels the rectangle spans
		// 16 to 29.
		RectF f = new RectF(16, 16, m_iWidth - 16, m_iHeight - 16);
		c.drawArc(f, 0, 360, false, mPaint1);
	}
	public void DrawLine(Canvas c){
		Paint p = new Paint(Paint.LINEAR_TEXT_FLAG);
		p.setColor(Color.parseColor("#ffbe6e"));
		p.setStyle(Paint.Style.STROKE);
		p.setTextSize(20);
		p.setStrokeWidth(10);
		p.setAntiAlias(true);
		RectF f = new RectF(16, 16, getWidth() - 16, getHeight() - 16);
		// The arc starts at 115 degrees and sweeps m_iCount / iCut degrees; with iCut at 2, an
		// m_iCount of 90 gives a 45 degree sweep. Unlike the other shapes it is sized by getWidth
		// and getHeight.
		c.drawArc(f, 90 + 25, 0 + m_iCount / iCut, false, p);
	}
	@Override    
	protected void onDraw(Canvas canvas) {
		// Order matters: each later shape paints over the earlier ones, so the X sits on top.
		super.onDraw(canvas);
		DrawBK(canvas);
		DrawGrayLine(canvas);
		DrawCancel(canvas);
	}
	public void setSize(int iWidth, int iHeight){
		this.m_iWidth = iWidth;
		this.m_iHeight = iHeight;
	}
}
