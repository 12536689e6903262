/*
 * A ScrollView that asks its host activity whether a drag may scroll. On ACTION_DOWN it records
 * its numeric tag as the current position. On ACTION_MOVE it passes that position to the context's
 * OnCustomScrollListener.canScroll and declines to intercept when the answer is false. The context
 * must implement OnCustomScrollListener.
 */
package com.drasavan.ra_31_timely;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.regex.Pattern;

/**
 * タグに設定された位置に応じてスクロールの可否を判定するScrollViewです。
 *
 */
public class CustomScrollView extends ScrollView {
	
	/**
	 * Static, so every instance shares it: it holds the tag of the last touched view that had a
	 * numeric tag, starting at -1. A view without a numeric tag reuses the previous value.
	 */
	private static int position = -1;
	private OnCustomScrollListener onCustomScrollListener;
	
	public CustomScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onCustomScrollListener = (OnCustomScrollListener)context;
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCustomScrollListener = (OnCustomScrollListener)context;
	}

	public CustomScrollView(Context context) {
		super(context);
		onCustomScrollListener = (OnCustomScrollListener)context;
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent evn) {
        int action = evn.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	if (null != this.getTag() && isNumber(getTag().toString())) {
        		position = Integer.parseInt(getTag().toString());
				
			}
            break;
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_MOVE:
        	Log.d("coupon", String.valueOf(position));
        	// Returning false means this view does not take over the drag, so the touches keep
        	// going to the child that received ACTION_DOWN.
        	if (!canScroll(position)) {
        		Log.d("coupon", "false");
				return false;
			}
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
        	break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        default:
            break;
        }

        return super.onInterceptTouchEvent(evn);
    }
	
	protected boolean canScroll(int position) {
		return onCustomScrollListener.canScroll(position);
	}
	
	public boolean isNumber(String num) {
	    // Matches an optional minus sign followed by digits across the whole string: "-3" and "12"
	    // pass, while "3a" and "" fail.
	    return Pattern.compile("\\A[-]?[0-9]+\\z").matcher(num).find();
	}

}
