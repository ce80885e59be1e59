/*
 * Pages a list of bitmaps in a ViewPager, one inflated full_screen_image_page per position. The
 * inflated view itself is the key object for its page, so isViewFromObject is an identity check
 * and destroyItem removes that same view.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.talbevo.freshclub.R;

/**
 * Pages the given bitmaps (the referral images), one full-screen image per page.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	/**
	 * The list is held by reference, so getCount follows its current size.
	 */
	private ArrayList<Bitmap> _images;
	private LayoutInflater inflater;

	public FullScreenImageAdapter(Activity activity, ArrayList<Bitmap> images) {
		this._activity = activity;
		this._images = images;
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this._images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is inflated without attaching it and is added explicitly below; the container
		// must be a ViewPager for that cast to succeed.
		View vi = inflater.inflate(R.layout.full_screen_image_page, container,
				false);
		ImageView image = (ImageView) vi.findViewById(R.id.full_screen_image_view);
		image.setImageBitmap(_images.get(position));
		((ViewPager) container).addView(vi);
		return vi;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
