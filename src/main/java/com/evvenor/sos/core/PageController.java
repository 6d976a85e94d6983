/*
 * Draws a horizontal row of page-indicator dots, one per page. The current page is drawn in red
 * and the others in dark gray. Sizes are scaled by the display density. Callers set the page count
 * and the current page, but neither setter requests a redraw, so the change appears on the view's
 * next draw pass.
 */
package com.evvenor.sos.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageController extends View {
	private int mPageCount;
	private int currentPage = 0;
	/**
	 * Display density, used to turn the dp sizes below into pixels.
	 */
	private float SCALE;
	private Paint paintCircleSelected;
	private Paint paintCircleUnselected;
	@Override
	public void setId(int id) {
		super.setId(id);
	}

	public PageController(Context context, AttributeSet attrs) {
		super(context, attrs);
		SCALE = context.getResources().getDisplayMetrics().density;
		paintCircleSelected = new Paint();
		paintCircleUnselected = new Paint();
		paintCircleSelected.setColor(Color.RED);
		paintCircleSelected.setAntiAlias(true);
		paintCircleUnselected.setAntiAlias(true);
		paintCircleUnselected.setColor(Color.DKGRAY);
	}
	
	/**
	 * Set total page count.
	 * 
	 * @param pageCnt
	 *            no of pages
	 */

	public void setPageCnt(int pageCnt) {
		mPageCount = pageCnt;
	}

	/**
	 * Set selected page
	 * 
	 * @param selectedPage
	 *            current page selected by the user.
	 */
	public void setCurrentPage(int selectedPage) {
		currentPage = selectedPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float btwnGap = 15 * SCALE;
		int centreX = getMeasuredWidth()/2;
		// The row starts 7 dp per page left of centre, and the dots are 15 dp apart. Example at
		// density 1, width 200, 3 pages: centre 100, start 100 − 21 = 79, dots at 79, 94 and 109.
		float xCoord = centreX - (mPageCount*7*SCALE);
		// A 4 dp centre height with a 4 dp radius puts the top of each dot at the top edge of the
		// view.
		float yCoord = 4*SCALE;
		float circleRadius = 4*SCALE;
		for (int j = 0; j < mPageCount; j++) {
			// A currentPage outside 0 to mPageCount − 1 leaves every dot unselected; a count of 0
			// draws nothing.
			canvas.drawCircle(xCoord,  yCoord, circleRadius, (j == currentPage) ? paintCircleSelected
					: paintCircleUnselected);
			xCoord +=  btwnGap;
		}
	}
	
}
