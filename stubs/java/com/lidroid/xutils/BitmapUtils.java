// Stand-in for xUtils 2.x com.lidroid.xutils.BitmapUtils (the SDK is not served as a package).
// Loading and the memory/disk caches are handed on to Universal Image Loader.
package com.lidroid.xutils;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class BitmapUtils {

	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	/**
	 * @param diskCachePath folder of the disk cache; a relative path lies under the app's cache
	 *            folder. Universal Image Loader is one loader for the whole app, so the first
	 *            BitmapUtils (or the first init elsewhere) fixes the folder.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			File dir = TextUtils.isEmpty(diskCachePath) ? new File(context.getCacheDir(), "xBitmapCache") : new File(diskCachePath);
			if (!dir.isAbsolute()) {
				dir = new File(context.getCacheDir(), diskCachePath);
			}
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.discCache(new UnlimitedDiscCache(dir)).build());
		}
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	/**
	 * Shows the loading image, then the picture at uri; the failed image for an empty uri or a
	 * failed load. An ImageView gets it as its image, any other view as its background.
	 */
	public void display(View container, String uri) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageForEmptyUri(loadFailedImage)
				.showImageOnFail(loadFailedImage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(bitmapConfig)
				.build();
		if (container instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) container, options);
			return;
		}
		final View view = container;
		if (loadingImage != 0) {
			view.setBackgroundResource(loadingImage);
		}
		ImageLoader.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), loadedImage));
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				if (loadFailedImage != 0) {
					view.setBackgroundResource(loadFailedImage);
				}
			}
		});
	}

	/** Empties the memory and the disk cache. */
	public void clearCache() {
		clearMemoryCache();
		clearDiskCache();
	}

	public void clearDiskCache() {
		ImageLoader.getInstance().clearDiscCache();
	}

	public void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}
}
