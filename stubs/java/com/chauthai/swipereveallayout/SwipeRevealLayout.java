/*
 * Replacement for SwipeRevealLayout (not served here): holds the hidden view (first child, at the
 * right edge) under the row (second child). A swipe to the left slides the row open and shows the
 * hidden view; a swipe to the right closes it.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    private final int mTouchSlop;
    private float mDownX;
    private float mStartOffset;
    private boolean mDragging;
    /**
     * How far the row is slid open, 0 (closed) to the hidden view's width.
     */
    private float mOffset;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View secondary() {
        return getChildAt(0);
    }

    private View main() {
        return getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(main(), widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(main().getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(main().getMeasuredHeight(), heightMeasureSpec);
        LayoutParams lp = secondary().getLayoutParams();
        secondary().measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        secondary().layout(width - secondary().getMeasuredWidth(), 0, width, b - t);
        main().layout(0, 0, width, b - t);
        main().setTranslationX(-mOffset);
    }

    public boolean isOpened() {
        return mOffset > 0;
    }

    /**
     * The animation flag is ignored here, so the row jumps open at once; the library's
     * SwipeRevealLayout slides it open when the flag is true.
     */
    public void open(boolean animation) {
        setOffset(secondary().getMeasuredWidth());
    }

    /**
     * This also ignores the animation flag and snaps the row shut, where the library animates the
     * close on true.
     */
    public void close(boolean animation) {
        setOffset(0);
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(offset, secondary().getMeasuredWidth()));
        main().setTranslationX(-mOffset);
        secondary().setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mStartOffset = mOffset;
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset(mStartOffset + mDownX - ev.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mOffset > secondary().getMeasuredWidth() / 2f) open(true);
                else close(true);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
