/*
 * A ViewPager whose swipe handling can be switched off at run time; both touch entry points check
 * one flag before ViewPager sees the event.
 */
package io.brabevel.cashier.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的 ViewPager。禁止后仍可通过 setCurrentItem 切换页面。
 */
public class CustomViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes normally until setScanScroll(false).
     */
    private boolean scanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scanScroll false 时不响应滑动手势
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When false, ViewPager never intercepts, so child views keep every touch and a drag
        // cannot start paging.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
