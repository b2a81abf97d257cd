package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for the afinal library's FinalBitmap: loads an image URL into an
 * ImageView by handing on to Universal Image Loader (initialised with its
 * default configuration on first use), showing the configured loading image
 * while the picture is fetched.
 */
public class FinalBitmap {
	private int loadingImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (FinalBitmap.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context));
			}
		}
		// Returns a new object on every call, so a loading image set on one is not shared;
		// afinal's create returns one shared instance.
		return new FinalBitmap();
	}

	/** 加载中显示的图片资源 */
	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void display(ImageView imageView, String uri) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		if (loadingImage != 0) {
			options.showImageOnLoading(loadingImage);
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options.build());
	}
}
