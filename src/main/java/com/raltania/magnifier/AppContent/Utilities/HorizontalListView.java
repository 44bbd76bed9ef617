/*
 * Rebuilds all children from the adapter on each layout pass, measuring each at the list's height
 * with unlimited width, and places them side by side shifted left by scrollOffset. Touch goes only
 * through a GestureDetector: a scroll changes scrollOffset and requests a layout, which clamps the
 * offset and repositions the children; a single tap finds the child under its x and reports it
 * through performItemClick. Adapter changes reach the list through the DataSetObserver, which also
 * requests a layout. Selection is not supported: getSelectedView gives null and setSelection does
 * nothing.
 */
package com.raltania.magnifier.AppContent.Utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: lays its adapter's views left to right, scrolls sideways by touch
 * and reports a tap on an item to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels of content hidden left of the view's left edge; onLayout clamps it to
     * 0..contentWidth-viewWidth.
     */
    private int scrollOffset;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set returns to the start; a plain change keeps the offset and
            // onLayout clamps it to the new content.
            scrollOffset = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is old x minus new x, so a finger moving left from 200 to 190 gives 10
                // and the offset grows by 10, revealing items further right; the cast drops the
                // fraction of each step.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are added in adapter order, so child i is adapter position i; only
                    // x is tested, y is ignored.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
        // every tap is an item tap: two quick taps are not a double tap
        gestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps the old adapter's changes from relaying out this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every pass discards all children and asks the adapter for fresh views with no
        // convertView, so no view is recycled and each child's state is rebuilt.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        int contentWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
            // An unspecified width with no padding lets a WRAP_CONTENT child take its natural
            // width; the exact height gives a MATCH_PARENT child the full list height.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
            contentWidth += child.getMeasuredWidth();
        }
        // The upper limit is how far the content overflows the view; if it does not overflow the
        // limit is negative and max makes it 0. Content 900 px in a 400 px view allows 0..500;
        // content 300 px forces 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentWidth - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child starts at the top with its measured height; children off either edge are
            // still added and laid out.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector; its onDown returns true, so the list keeps receiving
        // the gesture.
        return gestureDetector.onTouchEvent(event);
    }
}
