package com.ixvetec.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvetec.R;

import java.util.Objects;

/**
 * Shows downloaded images in ImageView targets. The url is kept in the view's
 * R.id.image_view_download_image tag, so a recycled row only takes the image of its own url.
 */
public class ImageViewDownloadImageListener extends DownloadImageListener {

	private final int defaultImageResId;

	private final int loadingImageResId;

	public ImageViewDownloadImageListener(int defaultImageResId, int loadingImageResId) {
		this.defaultImageResId = defaultImageResId;
		this.loadingImageResId = loadingImageResId;
	}

	public ImageViewDownloadImageListener(int defaultImageResId) {
		this(defaultImageResId, defaultImageResId);
	}

	@Override
	public void onPreDownload(String imageURL, Object target) {
		ImageView imageView = (ImageView) target;
		imageView.setTag(R.id.image_view_download_image, imageURL);
		imageView.setImageResource(loadingImageResId);
	}

	@Override
	public void onImageAvailable(String imageURL, Object target, Bitmap image) {
		ImageView imageView = (ImageView) target;
		if (image != null) {
			safeSetImageBitmap(imageURL, imageView, image);
		} else if (Objects.equals(imageURL, imageView.getTag(R.id.image_view_download_image))) {
			imageView.setImageResource(defaultImageResId);
		}
	}

	/**
	 * Sets the bitmap only if the view still shows imageURL.
	 */
	protected void safeSetImageBitmap(String imageURL, ImageView imageView, Bitmap bitmap) {
		if (Objects.equals(imageURL, imageView.getTag(R.id.image_view_download_image))) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
