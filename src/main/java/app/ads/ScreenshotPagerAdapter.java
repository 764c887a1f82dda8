/*
 * Shows screenshot images from a list of URLs as full-width pages of a ViewPager. Each image loads
 * through the injected imageLoader, with a progress bar shown until it arrives. The adapter also
 * remembers the current and previous primary pages for callers.
 */
package app.ads;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;

import java.util.List;

public class ScreenshotPagerAdapter extends PagerAdapter {

	ImageLoader imageLoader;
	LayoutInflater inflater;
	List<String> urls;
	private View currentView;
	private View previousView;

	public ScreenshotPagerAdapter(Context ctx, List<String> urls) {
		this.urls = urls;
		SdkGraph.Holder.get().injectScreenshotPagerAdapter(this);
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// The screenshots repeat so the pager can be scrolled almost endlessly.
	@Override
	public int getCount() {
		// Example: 3 URLs give 300 pages, and an empty list gives 0.
		return this.urls.size() * 100;
	}

	@Override
	public float getPageWidth(int position) {
		return 1.f;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// previousView changes only when the primary page changes, since setPrimaryItem can be
		// called again for the same page.
		if (this.currentView != object) {
			this.previousView = this.currentView;
		}
		this.currentView = (View) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		// Example with 3 URLs: page 7 shows URL 1, and the tag keeps the raw page 7.
		int position = pos % this.urls.size();
		final View view = inflater.inflate(R.layout.color_tv_item_screenshot, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.ctv_ivScreenshot);
		// setElevation exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			image.setElevation(5);
		}
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ctv_pbScreenshot);
		String url = this.urls.get(position);
		progressBar.getIndeterminateDrawable().setColorFilter(
				progressBar.getContext().getResources().getColor(R.color.color_tv_dark_gray),
				PorterDuff.Mode.SRC_IN);
		// The progress bar is hidden only on success, after the callback calls the default
		// onLoaded.
		this.imageLoader.displayImage(url, image,
				new ImageLoader.ImageCallback() {
					@Override
					public void onLoaded() {
						super.onLoaded();
						view.findViewById(R.id.ctv_pbScreenshot).setVisibility(
								View.GONE);
					}
				});

		container.addView(view);
		view.setTag(pos);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public View getCurrentView() {
		return this.currentView;
	}

	public View getPreviousView() {
		return this.previousView;
	}
}
