/*
 * Draws one outlined dot per page, takes the page count from the pager's current adapter, and
 * sizes itself from the dot radius and stroke width. mCurrentPage is set by setViewPager,
 * setCurrentItem and onPageSelected, and onDraw fills only that dot. setViewPager has to run
 * before setCurrentItem, because that method uses mViewPager directly. getPageCount alone
 * tolerates a missing pager or adapter, returning 0.
 */
package org.talbevo.freshclub.customizedItems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled. It listens to the pager itself
 * and passes every page change on to the listener given to setOnPageChangeListener, but only
 * while the pager still holds the adapter it had at setViewPager: a list row that gives its
 * recycled pager a new adapter must not report to the listener of the row it showed before.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * Radius in pixels, 3dp by default; at density 3 that is 9 px.
	 */
	private float mRadius;
	/**
	 * Inside fill for every dot; it starts transparent, so onDraw skips it.
	 */
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Fill for the current page's dot only.
	 */
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(Color.TRANSPARENT);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(Color.GRAY);
		// One dp of stroke by default; the stroke width also adds to the measured size.
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setRadius(float radius) {
		mRadius = radius;
		// The radius changes the measured size, so a layout pass is requested, not only a redraw.
		requestLayout();
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Kept so isBound can tell, by identity, when the pager has been given another adapter.
		mAdapter = view.getAdapter();
		// Replaces any listener the pager had, so other code must register through
		// setOnPageChangeListener to keep getting events.
		mViewPager.setOnPageChangeListener(this);
		// Starts from the pager's own page, so the filled dot matches it before any scroll.
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// The pager may call onPageSelected back for a page change, which then sets the same page
		// again.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count is read from the adapter at measure and draw time, so a remeasure and
		// redraw are all that is needed.
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		// The dot moves even when the view is unbound; only the forwarding is skipped.
		if (isBound())
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (isBound())
			mListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (isBound())
			mListener.onPageScrollStateChanged(state);
	}

	private boolean isBound() {
		// Compares by identity: after setViewPager with adapter A, the same pager holding adapter
		// B stays unbound until setViewPager runs again.
		return mListener != null && mViewPager.getAdapter() == mAdapter;
	}

	private int getPageCount() {
		// With no pager or no adapter the count is 0, so onMeasure uses only padding and onDraw
		// draws nothing.
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return 0;
		return mViewPager.getAdapter().getCount();
	}

	/** Width of the row of dots: each dot is 2 radii wide, with 1 radius between dots. */
	private float getDotsWidth(int count) {
		// For 4 dots, radius 6 and stroke 2: 4*3*6 - 6 + 2 = 68 px, where half the stroke sticks
		// out on each outer edge.
		return count * 3 * mRadius - mRadius + mPaintStroke.getStrokeWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// With zero pages the width is just the padding.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ (count > 0 ? getDotsWidth(count) : 0));
		// One dot tall plus the stroke; radius 6 and stroke 2 give 14 px plus padding.
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2
				* mRadius + mPaintStroke.getStrokeWidth());
		// resolveSize keeps the wanted size unless the parent's spec limits or fixes it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row: inner width 100 and dots width 68 leave a 16 px margin, plus 1 for half
		// the stroke and 6 for the radius, so the first centre is 23 px past the left padding.
		float firstX = getPaddingLeft() + (innerWidth - getDotsWidth(count)) / 2
				+ mPaintStroke.getStrokeWidth() / 2 + mRadius;
		float cy = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Centres step by 3 radii: 2 for the dot and 1 for the gap.
			float cx = firstX + i * 3 * mRadius;
			// Skipped when the page colour is fully transparent, the default.
			if (mPaintPageFill.getAlpha() > 0)
				canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			if (mPaintStroke.getStrokeWidth() > 0)
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
		// Drawn after the loop, so the filled dot sits on top of that page's outline.
		canvas.drawCircle(firstX + mCurrentPage * 3 * mRadius, cy, mRadius,
				mPaintFill);
	}
}
