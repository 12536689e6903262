/*
 * Makes page changes animate at a fixed speed. Through reflection, it swaps ViewPager's private
 * mScroller field for a Scroller that always uses 350 ms with an accelerating interpolator. Only
 * the (Context, AttributeSet) constructor, used when inflating from XML, installs it; a pager
 * built with only a Context keeps the default scroller.
 */
package com.drasavan.ra_31_timely;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPagerのスクロール速度をコントロールするクラスです。
 * 
 *
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	private void init() {
		// If the field is not found or cannot be set, the exceptions are ignored and the default
		// scroller stays in place. The lookup works only while the name matches ViewPager's
		// internal field.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
			FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
					sInterpolator);
			mScroller.set(this, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	private class FixedSpeedScroller extends Scroller {
		// 渡された時間の代わりに使うスクロール時間(ミリ秒)
		private final static int mDuration = 350;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The duration the pager asks for is discarded, so every scroll the pager starts
			// through this Scroller takes the same 350 ms.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

}
