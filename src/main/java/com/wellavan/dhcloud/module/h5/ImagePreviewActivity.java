/*
 * Shows a set of images full screen in a horizontally paged banner, starting at a given index. The
 * list and the start index come from a serializable intent extra, and each page is a zoomable
 * PhotoView loaded with fitCenter. Tapping any image closes the activity.
 */
package com.wellavan.dhcloud.module.h5;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.Banner;

import preview.ImagePreviewParams;
import app.image.ImageLoader;

public class ImagePreviewActivity extends BaseActivity {
	private Banner bannerView;
	/**
	 * Read from the preview_data extra and null when the extra is absent, in which case no images
	 * are shown.
	 */
	private ImagePreviewParams previewData;

	/**
	 * It needs bannerView and previewData already assigned by initView and initData, which is why
	 * it runs after super.onCreate returns.
	 */
	private void setupBanner() {
		if (previewData == null) return;

		bannerView.setItem(previewData.getUrls());
		bannerView.setAutoScroll(false);
		// Auto-scroll is turned off so that the opening index stays put until the user swipes.
		bannerView.setCurrent(previewData.getCurrentIndex());
		bannerView.setBannerViewProvider(new Banner.BannerViewProvider() {
			@Override
			public View createView(ViewGroup parent, String data, int position) {
				PhotoView view = new PhotoView(parent.getContext());
				ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.setLayoutParams(layoutParams);
				// Each page gets a new PhotoView sized to its content, with its image scaled to
				// fit inside without cropping.
				ImageLoader.with(ImagePreviewActivity.this).load(data).fitCenter().into(view);
				return view;
			}
		});
		bannerView.setItemClickListener(new Banner.BannerItemClickListener() {
			@Override
			public void onItemClick(int clickPosition) {
				finish();
			}

			@Override
			public void onItemChanged(int fromPosition, int toPosition) {

			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_imagepreview;
	}

	@Override
	public void initData() {
		previewData = (ImagePreviewParams) getIntent().getSerializableExtra("preview_data");
	}

	@Override
	public void initView() {
		bannerView = findViewById(R.id.imagepreview_banner);
	}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBanner();
    }
}
