package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album art and device icons in the background, from an http(s) URL or a local file path,
 * into an ImageView. Decoded bitmaps are kept in a MemoryCache; maxIconSize is the pixel budget
 * they are downsampled to.
 */
public class ImageLoader {

	private final String TAG = ImageLoader.class.getSimpleName();

	public interface OnLoadFinListener {
		void onLoadFin(ImageView iv, Bitmap bitmap);
	}

	private MemoryCache memoryCache = new MemoryCache();
	// the url each ImageView waits for; a view given a newer url drops the older load
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three loads run at once; the rest wait in the queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Results are posted to the main thread, the only thread that may touch views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private int maxIconSize;
	private int defalultImgRes = R.drawable.album_default_item;
	private boolean needShowAni = true;
	private OnLoadFinListener onLoadFinListener;

	/**
	 * maxIconSize is a pixel count (width times height), not bytes or a side length.
	 */
	public ImageLoader(Context con, int maxIconSize) {
		this.maxIconSize = maxIconSize;
	}

	public void DisplayImage(String url, ImageView iv, boolean isBusy) {
		displayImpl(url, iv, isBusy, needShowAni);
	}

	public void DisplayImage(String url, ImageView iv, boolean isBusy, boolean showAni) {
		displayImpl(url, iv, isBusy, showAni);
	}

	public void DisplayImage(String url, ImageView iv, boolean isBusy, int position) {
		displayImpl(url, iv, isBusy, needShowAni);
	}

	public void DisplayImage(String url, ImageView iv, int pageNum, boolean isBusy) {
		displayImpl(url, iv, isBusy, needShowAni);
	}

	/**
	 * Called on the main thread, since it sets the view directly.
	 */
	private void displayImpl(String url, ImageView iv, boolean isBusy, boolean showAni) {
		if (iv == null) {
			return;
		}
		// With no url the view shows the default image, and any load still pending for it is
		// dropped by imageViewReused.
		if (url == null || url.length() == 0) {
			imageViews.remove(iv);
			iv.setImageResource(defalultImgRes);
			return;
		}
		// Recorded before the cache check, so a load queued earlier for an older url finds it
		// replaced.
		imageViews.put(iv, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			// The listener also hears cache hits, called synchronously here.
			if (onLoadFinListener != null) {
				onLoadFinListener.onLoadFin(iv, bitmap);
			}
			return;
		}
		// the adapters clear the view before a fade-in, so it starts from nothing
		if (!showAni) {
			iv.setImageResource(defalultImgRes);
		}
		// a scrolling list loads nothing new
		if (!isBusy) {
			// While busy nothing is queued, and the view keeps its current or default image until
			// it is displayed again.
			executorService.submit(new PhotosLoader(url, iv, showAni));
		}
	}

	public void setNeedShowAni(boolean needShowAni) {
		this.needShowAni = needShowAni;
	}

	public boolean getNeedShowAni() {
		return needShowAni;
	}

	public void setDefalultImgRes(int drawableRes) {
		this.defalultImgRes = drawableRes;
	}

	public void setOnLoadFinListener(OnLoadFinListener listener) {
		this.onLoadFinListener = listener;
	}

	public void stop() {
		// Interrupts running loads and drops queued ones. Later submits throw, so the loader
		// cannot be used after this.
		executorService.shutdownNow();
		// bitmaps may still be on screen or in the notification, so they are not recycled
		memoryCache.clear();
	}

	private boolean imageViewReused(ImageView iv, String url) {
		String tag = imageViews.get(iv);
		// Reused when the view now waits for another url, or for none.
		return tag == null || !tag.equals(url);
	}

	private Bitmap getBitmap(String url) {
		InputStream is = null;
		try {
			// Covers both http and https; anything else is read as a local file path.
			if (url.startsWith("http")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				is = conn.getInputStream();
			} else {
				is = new FileInputStream(url);
			}
			// Read whole into memory so it can be decoded twice: once for its size, once for the
			// pixels.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			byte[] data = out.toByteArray();

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// Bounds only: no pixels are allocated, only outWidth and outHeight are filled.
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			// halve until the pixel count fits, e.g. 1000x1000 into 64*1024 gives 4 (250x250)
			int scale = 1;
			// Cast to long so a large width times height does not overflow int.
			while ((long) (o.outWidth / scale) * (o.outHeight / scale) > maxIconSize) {
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o2);
		} catch (Throwable e) {
			mLog.e(TAG, "getBitmap error " + url + " " + e);
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private class PhotosLoader implements Runnable {
		private String url;
		private ImageView iv;
		private boolean showAni;

		PhotosLoader(String url, ImageView iv, boolean showAni) {
			this.url = url;
			this.iv = iv;
			this.showAni = showAni;
		}

		@Override
		public void run() {
			// Checked before the download, so a view already rebound to another url costs nothing.
			if (imageViewReused(iv, url)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			if (bitmap != null) {
				// Cached even if the view was rebound meanwhile, so the next request for this url
				// hits the cache.
				memoryCache.put(url, bitmap);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, since the view may have been rebound
					// during the download.
					if (imageViewReused(iv, url)) {
						return;
					}
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
						if (showAni) {
							AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
							fadeIn.setDuration(300);
							iv.startAnimation(fadeIn);
						}
					} else {
						// A failed load shows the default image.
						iv.setImageResource(defalultImgRes);
					}
					// also after a failed load, so the album art pager still settles
					if (onLoadFinListener != null) {
						onLoadFinListener.onLoadFin(iv, bitmap);
					}
				}
			});
		}
	}
}
