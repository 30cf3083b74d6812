/*
 * A WebView that settles touch scrolling with its parent. On each press it records the raw start
 * point and whether the page is scrolled to the top. During moves it decides whether the parent
 * may intercept: a downward pull at the top, or a gesture locked as horizontal, lets the parent
 * take over, and otherwise the parent is kept from intercepting. Construction also hides the
 * on-screen zoom buttons.
 */
package com.norronor.redpay.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class DetailCustWebView extends WebView {

    /**
     * Gesture direction states. Once a move picks horizontal or vertical, the choice holds until
     * the next ACTION_DOWN.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_VERTICAL = 2;

    private float mDownX;
    private float mDownY;
    /**
     * Set on each ACTION_DOWN from isAtTop. True means a downward pull may be handed to the
     * parent.
     */
    boolean isAllowDrag = true;

    private int mScrollMode;

    private ZoomButtonsController mZoomController = null;


    public DetailCustWebView(Context context) {
        this(context, null);
    }

    public DetailCustWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * True from ACTION_DOWN until a downward pull at the top hands the gesture to the parent. Once
     * false, later moves of the same gesture skip the WebView.
     */
    private boolean isNeedConsumeTouch = false;

    public DetailCustWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableZoomController();
    }

    @SuppressLint("NewApi")
    private void disableZoomController() {
        // On API 11 and up, zoom stays enabled for pinch gestures but the zoom button overlay is
        // hidden. Older versions fall back to fetching the zoom controller by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getSettings().setBuiltInZoomControls(true);
            this.getSettings().setDisplayZoomControls(false);
        } else {
            getZoomController();
        }

    }


    /**
     * 通过反射获得ZoomButtonsController(放大缩小按钮控制器)
     */

    private void getZoomController() {
        try {
            Class<?> webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            // Invoked on this instance. Any failure, such as the method not existing, is caught
            // and only printed, leaving mZoomController null.
            mZoomController = (ZoomButtonsController) method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据滑动方向决定是否让父控件拦截触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            isNeedConsumeTouch = true;
            isAllowDrag = isAtTop();
            mScrollMode = MODE_IDLE;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the gesture is released to the parent or locked horizontal, moves are reported
            // as consumed without reaching the WebView's own scrolling, and the parent is allowed
            // to intercept.
            if (!isNeedConsumeTouch || mScrollMode == MODE_HORIZONTAL) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            //位于顶部且向下拉时交给父控件处理
            if (isAllowDrag && (ev.getRawY() - mDownY) > 2) {
                isNeedConsumeTouch = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.dispatchTouchEvent(ev);
            }
            //确定滑动方向
            if (mScrollMode == MODE_IDLE) {
                float xDistance = Math.abs(mDownX - ev.getRawX());
                float yDistance = Math.abs(mDownY - ev.getRawY());
                // Direction locks only after more than 4 pixels on the dominant axis; for example
                // dx=6, dy=3 locks horizontal. Ties or smaller moves stay idle and are checked
                // again on the next move.
                if (xDistance > yDistance && xDistance > 4) {
                    mScrollMode = MODE_HORIZONTAL;
                } else if (yDistance > xDistance && yDistance > 4) {
                    mScrollMode = MODE_VERTICAL;
                }
            }
        }
        // Reached for presses, vertical or undecided moves and every other action: the parent is
        // kept from intercepting so the WebView scrolls itself.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {

        return getScrollY() == 0;
    }
}
