/*
 * Closes a screen on a right swipe. bindActivity moves the activity's content view into this
 * layout. onInterceptTouchEvent claims a gesture that moves right past the touch slop and further
 * right than vertically. onTouchEvent then drags the content and, on release, either finishes the
 * activity or snaps the content back. downX and downY are shared between the two touch methods.
 */
package com.velriria.inanming.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 右滑关闭页面：bindActivity把Activity的内容放进本布局，向右滑过三分之一宽度后松手即关闭页面；setEnabled(false)时不处理滑动
 */
public class SlidingLayout extends FrameLayout {

    private Activity activity;
    private final int touchSlop;
    private float downX;
    private float downY;

    public SlidingLayout(Context context) {
        super(context);
        // Touch slop, in pixels for this screen, so small finger jitter does not start a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View content = decorView.getChildAt(0);
        // The content must leave the decor view before addView, because a view can only have one
        // parent.
        decorView.removeView(content);
        addView(content);
        decorView.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = ev.getX() - downX;
        // With a slop of 16, dx 30 and dy 10 are intercepted, but dx 30 and dy 40 are not, so
        // vertical scrolling stays with the children.
        return ev.getAction() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        View content = getChildAt(0);
        // Leftward movement is clamped to 0, so the content never slides left of its place.
        float dx = Math.max(0, ev.getX() - downX);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            content.setTranslationX(dx);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // On a 1080-pixel-wide layout the threshold is 360, so a release at dx 400 finishes
            // the activity and one at 300 snaps back.
            if (dx > getWidth() / 3f) {
                activity.finish();
            } else {
                content.setTranslationX(0);
            }
        }
        return true;
    }
}
