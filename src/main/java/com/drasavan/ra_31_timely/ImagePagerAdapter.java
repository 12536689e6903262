package com.drasavan.ra_31_timely;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * The banner pages of the top screen: each page shows a saved image (FileManager) and keeps the
 * index of the item it opens ("cd", "cd%sub" or "_" for none).
 */
public class ImagePagerAdapter extends PagerAdapter {

	public int _width;
	public int _height;
	public String _menuType;
	private Context context;
	private FileManager fileManager;
	private ArrayList<String> fileNames = new ArrayList<String>();
	private ArrayList<String> pageIndexes = new ArrayList<String>();

	public ImagePagerAdapter(Context context) {
		this.context = context;
		this.fileManager = new FileManager(context);
	}

	public void add(String fileName, String pageIndex) {
		fileNames.add(fileName);
		pageIndexes.add(pageIndex);
	}

	public void addFirst(String fileName, String pageIndex) {
		fileNames.add(0, fileName);
		pageIndexes.add(0, pageIndex);
	}

	public String getPageIndex(int position) {
		return pageIndexes.get(position);
	}

	@Override
	public int getCount() {
		return fileNames.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// The full-screen pager of menu type 3 fills its page; the banners keep the image whole.
		imageView.setScaleType("3".equals(_menuType) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		Bitmap bitmap = fileManager.getBitmapToPng(fileNames.get(position));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		container.addView(imageView, new ViewGroup.LayoutParams(_width, _height));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
