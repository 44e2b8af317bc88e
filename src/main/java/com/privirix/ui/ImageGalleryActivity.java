/*
 * Shows a scrolling gallery of images from the "images_url" extra, starting at "current_url", and
 * saves the selected image when the title-bar download button is tapped.
 * ImageGallaryActivityAdapter loads and saves the images; onStop calls its setCancel. The screen
 * size is stored in static fields during initViews.
 */
package com.privirix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.ui.adapt.ImageGallaryActivityAdapter;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

/**
 * 图库
 */
public class ImageGalleryActivity extends BaseActivity {
	ImageButton downloadButton;
	Gallery imageGallery;
	ImageGallaryActivityAdapter gallaryActivityAdapter;
	/**
	 * Set in initViews from the default display; public static, so other classes can read them,
	 * and each new instance overwrites them.
	 */
	public static int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_gallery);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The adapter is null when no image URLs were passed.
		if(gallaryActivityAdapter!=null){
			gallaryActivityAdapter.setCancel();
		}
	}

	@Override
	protected void findViews() {

		// A non-empty "title" extra replaces the default title.
		if (getIntent().getStringExtra("title") != null
				&& (!getIntent().getStringExtra("title").equals(""))) {
			((TextView) findViewById(R.id.base_title_titletextView))
					.setText(getIntent().getStringExtra("title"));
		} else {
			((TextView) findViewById(R.id.base_title_titletextView))
					.setText(getString(R.string.title_activity_image_gallery));
		}

		downloadButton = (ImageButton) findViewById(R.id.base_title_right_ibutton);
		imageGallery = (Gallery) findViewById(R.id.image_gallery_activity_gallery);

	}

	@Override
	protected void initViews() {
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		downloadButton.setVisibility(View.VISIBLE);
		downloadButton.setImageResource(R.drawable.selector_btn_download);
		imageGallery.setVerticalFadingEdgeEnabled(false);
		imageGallery.setHorizontalFadingEdgeEnabled(false);
		downloadButton.setOnClickListener(this);

		Intent intent = this.getIntent();
		String[] images_url = intent.getStringArrayExtra("images_url");
		String current_url = intent.getStringExtra("current_url");
		// With no URLs no adapter is created, and the download button does nothing.
		if (images_url != null && images_url.length > 0) {
			gallaryActivityAdapter = new ImageGallaryActivityAdapter(this,
					images_url);
			imageGallery.setAdapter(gallaryActivityAdapter);
			int currentImage = 0;
			// Without current_url the gallery stays on its first item.
			if (TextUtils.isEmpty(current_url)) {
				return;
			}
			// 选中与当前地址相同的图片
			for (String imageUrl : images_url) {
				// The loop does not stop at the first match, so duplicates select the last one:
				// for [a, b, a] with current a, position 2 is selected.
				if (current_url.equals(imageUrl)) {
					imageGallery.setSelection(currentImage);
				}
				currentImage = currentImage + 1;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.base_title_right_ibutton:
			if (gallaryActivityAdapter != null) {
				UtilToast.showToast(this,
						R.string.toast_wait_download_image);
				// Saves the image at the selected position after the wait toast is shown.
				gallaryActivityAdapter
						.saveImage(imageGallery.getSelectedItemPosition());
			}
			break;

		}

	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

}
