/*
 * Children are rebuilt from the adapter during measure and laid out side by side during layout.
 * The row moves by changing the view's own scroll offset, not by moving children. setAdapter and
 * the data-set observer only set mRebuild and request a layout; the next onMeasure binds one child
 * per adapter position. onLayout places the children from x 0, computes mMaxScroll and applies any
 * pending setSelection. Drags scroll directly, while flings run mScroller, which computeScroll
 * advances frame by frame, both bounded by mMaxScroll.
 */
package com.pellevan.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

// The adapter's views in one row, scrolled by drag and fling. A tap calls both the
// OnItemClickListener and the OnItemSelectedListener with the tapped position.
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * True when the children must be rebound from the adapter; cleared at the start of the rebuild
     * in onMeasure.
     */
    private boolean mRebuild;
    /**
     * Adapter position to bring into view at the next layout; -1 means none.
     */
    private int mPendingSelection = -1;
    /**
     * Total child width minus view width, never below 0; recomputed in each onLayout.
     */
    private int mMaxScroll;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mRebuild = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch catches the row where it is; returning true
                // lets the detector receive the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a drag to the left raises
                // scrollX; the result is clamped to [0, mMaxScroll].
                scrollTo(Math.max(0, Math.min(mMaxScroll, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because scrollX grows as the content moves left; the
                // Scroller only computes positions and computeScroll applies them.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children sit in content coordinates, so the tap is shifted by the scroll: a tap
                // at x 50 with scrollX 200 hits the child spanning 200 to 300.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index is the adapter position because onMeasure adds one child
                        // per position, in order.
                        long id = mAdapter.getItemId(i);
                        performItemClick(child, i, id);
                        if (getOnItemSelectedListener() != null) {
                            getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, i, id);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        // The old adapter's children are dropped, so the rebuild hands out no convertView from a
        // different adapter.
        removeAllViewsInLayout();
        mRebuild = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    // Scrolls the row (at the next layout) so that the item at position is in view.
    @Override
    public void setSelection(int position) {
        mPendingSelection = position;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame scrolls and posts another redraw, which calls back here
        // until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRebuild) {
            // rebind every position, handing the adapter the view it had before as convertView
            mRebuild = false;
            // Old children are kept so getView can reuse the one at the same position; positions
            // beyond the old count get null.
            View[] old = new View[getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = getChildAt(i);
            }
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
                LayoutParams params = child.getLayoutParams();
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is measured exactly; WRAP_CONTENT or MATCH_PARENT (negative) gets
            // UNSPECIFIED, so the child takes its own width.
            child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, 0, params.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int y = (getHeight() - child.getMeasuredHeight()) / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Five 100-pixel children in a 300-pixel view give x 500 and mMaxScroll 200; content that
        // fits gives 0.
        mMaxScroll = Math.max(0, x - getWidth());
        int scroll = getScrollX();
        if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
            View child = getChildAt(mPendingSelection);
            // Scrolls as little as needed: a child at 400 to 500 with width 300 and scroll 0 gives
            // max(min(0, 400), 500 - 300) = 200. A child wider than the view ends right-aligned.
            scroll = Math.max(Math.min(scroll, child.getLeft()), child.getRight() - getWidth());
        }
        mPendingSelection = -1;
        // Clamping also pulls the scroll back when the content has shrunk since the last layout.
        scrollTo(Math.max(0, Math.min(mMaxScroll, scroll)), 0);
    }
}
