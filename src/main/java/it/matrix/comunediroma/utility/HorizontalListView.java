/*
 * Builds one child for every adapter position, with no recycling of views scrolled out of sight,
 * and lays them all out in a row. A new adapter or changed data sets mDataChanged and requests a
 * layout. onMeasure then rebuilds the children, and onLayout places them and computes the scroll
 * limit mMaxX. Drags and flings move the offset through the GestureDetector, always clamped to
 * 0..mMaxX, and every scroll change reaches the listener through updateScrollState.
 */
package it.matrix.comunediroma.utility;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List laying its adapter's views out left to right, scrolled and flung by touch. The views sit
 * side by side and the strip moves through the view's own scroll offset (getScrollX). A tap on a
 * view calls the OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Told whenever scrolling right or left becomes possible or impossible.
	 */
	public interface HorizontalScrollListener {
		public void notifyScrollEnable(boolean rightScrollEnable, boolean leftScrollEnable);
	}

	private String LOG_TAG = this.getClass().getSimpleName();

	private ListAdapter mAdapter;

	private boolean mDataChanged = false;

	// Largest scroll offset: the children's total width less the visible width.
	private int mMaxX = 0;

	private Scroller mScroller;

	private GestureDetector mGesture;

	private HorizontalScrollListener mScrollListener;

	// The last state sent to mScrollListener, valid when mStateSent is true.
	private boolean mStateSent = false;
	private boolean mRightEnabled;
	private boolean mLeftEnabled;

	/**
	 * Both callbacks leave the work to the next measure pass instead of touching children inside
	 * the adapter's notification.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The drag is ours: a vertical parent must not take it.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is the previous x minus the current one. A finger moving 20 px left gives
			// 20, so the offset grows by 20 and the content follows the finger.
			scrollTo(clamp(getScrollX() + (int) distanceX), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling has a negative velocityX but must
			// raise the offset. The scroller stops at 0 and mMaxX, and invalidate starts the
			// computeScroll steps.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Adding the offset turns touch x into content coordinates, the ones the child bounds
			// use. A tap at 30 with offset 120 hits the child covering 150. The child index equals
			// the adapter position because fillChildren keeps them aligned; a tap on padding or
			// past the last child returns false.
			int x = (int) e.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()) {
					Logger.verbose(LOG_TAG, "Tap on position " + i);
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Replaces the adapter; the old adapter's views are dropped and the strip goes back to the
	 * start.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mDataObserver);
		removeAllViewsInLayout();
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// No selection in this list.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Before the first layout there are no children, so the call does nothing; subtracting the
		// left padding lines the child up with the padding edge.
		if (position >= 0 && position < getChildCount())
			scrollTo(getChildAt(position).getLeft() - getPaddingLeft());
	}

	public void setScrollListener(HorizontalScrollListener listener) {
		mScrollListener = listener;
		// Clearing mStateSent makes the new listener get the current state at once, even when it
		// matches what the old listener was told.
		mStateSent = false;
		updateScrollState();
	}

	/**
	 * The current scroll offset in pixels, to be given back to scrollTo(int).
	 */
	public int getScrollerPos() {
		return getScrollX();
	}

	/**
	 * Scrolls to offset x in pixels. While a layout is pending the extent is not known yet, so
	 * the end bound is applied by onLayout.
	 */
	public void scrollTo(int x) {
		// Stops any running fling, which would otherwise keep moving the offset from
		// computeScroll.
		mScroller.forceFinished(true);
		scrollTo(isLayoutRequested() ? Math.max(0, x) : clamp(x), 0);
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, mMaxX));
	}

	/**
	 * Makes a view for every position, giving the view already at that position as convertView.
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			// A view the adapter returns as given stays in place; a different one replaces the old
			// child at the same index. preventRequestLayout true avoids asking for another layout
			// while measuring. A null adapter counts as empty.
			if (child != old) {
				if (old != null)
					removeViewInLayout(old);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null)
					params = generateDefaultLayoutParams();
				addViewInLayout(child, i, params, true);
			}
		}
		// When the data shrinks, for example from 5 items to 3, children 3 and 4 are removed.
		if (getChildCount() > count)
			removeViewsInLayout(count, getChildCount() - count);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rebuilding here rather than in the observer puts the children in place before they are
		// measured in the same pass.
		if (mDataChanged) {
			mDataChanged = false;
			fillChildren();
		}
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();
		int height = 0;
		// Children take their own width; their height is bounded by ours.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			child.measure(
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), paddingH, params.width),
					getChildMeasureSpec(heightMeasureSpec, paddingV, params.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + paddingV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(childLeft, childTop, childLeft + width, childTop + child.getMeasuredHeight());
			childLeft += width;
		}
		// For two 100 px children with no padding in a 150 px view, childLeft ends at 200 and
		// mMaxX is 50; content narrower than the view gives 0. The offset is clamped again because
		// the new limit may be below the old one.
		mMaxX = Math.max(0, childLeft + getPaddingRight() - getWidth());
		scrollTo(clamp(getScrollX()), 0);
		updateScrollState();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateScrollState();
	}

	@Override
	public void computeScroll() {
		// Advances a running fling, one step per frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clamp(mScroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	/**
	 * Tells the listener when either direction changes between possible and impossible.
	 */
	private void updateScrollState() {
		// With mMaxX 0 both flags are false; at offset 0 with mMaxX 50, only right is true.
		boolean right = getScrollX() < mMaxX;
		boolean left = getScrollX() > 0;
		if (mScrollListener != null
				&& (!mStateSent || right != mRightEnabled || left != mLeftEnabled)) {
			mStateSent = true;
			mRightEnabled = right;
			mLeftEnabled = left;
			mScrollListener.notifyScrollEnable(right, left);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, also those a child consumes.
		boolean handled = mGesture.onTouchEvent(ev);
		// onDown returns true, so handled is true from the first event, and the view keeps getting
		// the rest of the gesture even when no child takes it.
		return super.dispatchTouchEvent(ev) || handled;
	}

}
