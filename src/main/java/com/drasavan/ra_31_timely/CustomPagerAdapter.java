/*
 * Serves a fixed list of prebuilt RelativeLayout pages to a ViewPager, appended in order with add.
 * instantiateItem attaches the page at that index and returns the view itself as the page key.
 * That is why isViewFromObject compares by identity and destroyItem only detaches the view.
 */
package com.drasavan.ra_31_timely;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * RelativeLayoutをページとして表示するカスタムPagerAdapterです。
 *
 */
public class CustomPagerAdapter extends PagerAdapter {
    private ArrayList<RelativeLayout> mList = new ArrayList<RelativeLayout>();
     
    public CustomPagerAdapter(Context c) { 
    }
     
    public void add(RelativeLayout obj) {
    	mList.add(obj);
    }
     
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = (RelativeLayout)mList.get(position);
        // addView throws IllegalStateException if the layout already has a parent, so a page must
        // be detached by destroyItem before it is attached again.
        container.addView(view);
        return view;
    }
     
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
     
    @Override
    public int getCount() {
        return mList.size();
    }
     
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == (RelativeLayout)obj;
    }
    
}
