/*
 * Turns an image file into a thumbnail: create loads it into a mutable bitmap, resize scales or
 * center-crops that bitmap and returns the same object for chaining, and saveThumbnail writes it
 * out and reports the saved path or an error to the listener on the main thread. The instance
 * holds at most one bitmap and recycles the previous one whenever resize produces a new one.
 */
package s;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.LocalThumbnailListener;
import com.bmob.utils.BitmapUtils;

import r.ErrorCode;

public final class Thumbnail {
	/**
	 * 缩略图生成回调
	 * */
	LocalThumbnailListener listener;

	/**
	 * 要生成缩略图的源bitmap
	 * */
	private Bitmap bitmap;

	private Thumbnail(String path, LocalThumbnailListener listener) {
		this.listener = listener;
		Bitmap temp = BitmapUtils.loadBitmap(path);
		// The loaded bitmap is copied as mutable and the original recycled; a failed load leaves
		// bitmap null, which saveThumbnail reports as SDK_ERROR_THUMBNAIL_CREATE_FAIL.
		bitmap = (temp != null) ? temp.copy(temp.getConfig(), true) : null;
		if (temp != null)
			temp.recycle();
	}

	/**
	 * 创建缩略图
	 * @param path 源文件路径
	 * @param listener
	 * */
	public static Thumbnail create(String path, LocalThumbnailListener listener) {
		return new Thumbnail(path, listener);
	}

	private void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * @param fitByWidth
	 * 		指定生成的缩略图是根据宽度还是高度适配，值为True：根据宽度适配，值为False：根据高
	 *         度适配
	 * @param type
	 *         选择生成模式(1:按指定宽度生成，高度自动 2:按指定高度生成，宽度自动 3:按指定的最长边生成，等比例缩放
	 *         4:按指定的最短边生成，等比例缩放 5:在指定宽高范围内等比例缩放 6及以上:按指定宽高居中裁剪)
	 * @param width 
	 * 		图片宽度
	 * @param height
	 * 		图片高度
	 * @return thumbnail
	 * */
	public final Thumbnail resize(final boolean fitByWidth, final int type, final int width, final int height) {
		Bitmap thumb = null;
		if (type < 6) {
			int bmpW = bitmap.getWidth();
			int bmpH = bitmap.getHeight();
			int toWidth = width;
			int toHeight = height;
			switch (type) {
			case 1:// 等比例缩放，高度自动适应
				// Width is kept and height follows the aspect ratio, e.g. an 800x600 source at
				// width 200 gives 200x150.
				toHeight = (int) (width / (float) bmpW * bmpH);
				break;
			case 2:// 按指定高度生成，宽度自动
				float scale = 0.0f;
				// With fitByWidth the width argument serves as target height: 800x600 at width 300
				// gives scale 0.5, so 400x300; otherwise the height argument sets the scale.
				if (fitByWidth) {
					toWidth = width;
					toHeight = width;
					scale = width / (float) bmpH;
				} else {
					scale = height / (float) bmpH;
				}
				toWidth = (int) (bmpW * scale);
				break;
			case 3:// 按指定的最长边生成
				// Landscape or square sources fit their width like type 1; portrait ones fit their
				// height like type 2.
				if (bmpW >= bmpH) {
					toHeight = (int) (width / (float) bmpW * bmpH);
				} else {
					float sc = 0.0f;
					if (fitByWidth) {
						toWidth = width;
						toHeight = width;
						sc = width / (float) bmpH;
					} else {
						sc = height / (float) bmpH;
					}
					toWidth = (int) (bmpW * sc);
				}
				break;
			case 4:// 4:按指定的最短边生成，等比例自动缩小
				// The reverse of type 3: landscape or square sources fit height, portrait ones fit
				// width.
				if (bmpW >= bmpH) {
					float sc = 0.0f;
					if (fitByWidth) {
						toWidth = width;
						toHeight = width;
						sc = width / (float) bmpH;
					} else {
						sc = height / (float) bmpH;
					}
					toWidth = (int) (bmpW * sc);
				} else {
					toHeight = (int) (width / (float) bmpW * bmpH);
				}
				break;
			case 5:// 等比例缩放至指定宽高范围内
				// The side with the larger ratio to its limit is pinned: 800x600 into 200x200
				// compares 4 with 3, so the result is 200x150.
				if (bmpW / (float) width > bmpH / (float) height) {
					toHeight = (int) (width / (float) bmpW * bmpH);
				} else {
					toWidth = (int) (height / (float) bmpH * bmpW);
				}
				break;
			// Types below 1 reach this branch with a 0x0 target.
			default:
				toWidth = 0;
				toHeight = 0;
				break;
			}
			thumb = Bitmap.createScaledBitmap(bitmap, toWidth, toHeight, true);
		} else {// 以画布为依据进行裁剪
			Canvas canvas = new Canvas();
			Paint paint = new Paint();
			paint.setDither(false);// 关闭抖动处理
			paint.setFilterBitmap(true);// 设置为false时关闭位图过滤
			Rect src = new Rect();// 图像需要显示的矩形区域
			Rect dst = new Rect();// 画布上需要画的矩形区域
			int toWidth = bitmap.getWidth();
			int toHeight = bitmap.getHeight();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
			// Before cropping, a large source is scaled so its shorter side meets the matching
			// request: 800x600 with 200x200 uses 200/600, giving 266x200.
			if (width < toWidth && height < toWidth) {
				float sc = (float) ((toWidth < toHeight) ? width / (float) toWidth : height / (float) toHeight);
				Bitmap newTh = Bitmap.createScaledBitmap(bitmap, ((int) (toWidth * sc)), ((int) (toHeight * sc)), true);
				this.recycle();
				toWidth = newTh.getWidth();
				toHeight = newTh.getHeight();
				bitmap = newTh;
			}
			// A source no larger than the request is centered on a transparent canvas, e.g. 100x50
			// in 200x200 is drawn at (50, 75).
			if (toWidth <= width && toHeight <= height) {// 原图宽高都不大于指定的width和height，原图居中绘制
				// 创建一个指定大小透明的画布
				thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas.setBitmap(thumb);
				canvas.drawColor(0);// 设置全透明
				int l = (width - toWidth) / 2;
				int t = (height - toHeight) / 2;
				canvas.drawBitmap(bitmap, l, t, paint);
			} else {
				// 创建一个指定大小的画布
				thumb = Bitmap.createBitmap(width, height, (bitmap.getConfig() == null) ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
				canvas.setBitmap(thumb);
				canvas.drawColor(0);// 设置全透明
				// The overflowing axis is trimmed equally on both sides: the 266x200 case copies
				// source columns 33 to 233 onto the full 200x200 canvas.
				if (toWidth > width) {
					int wPadding = (toWidth - width) / 2;
					src.set(wPadding, 0, wPadding + width, toHeight);
					int hPadding = (height - toHeight) / 2;
					dst.set(0, hPadding, width, height - hPadding);
				} else {
					int hPadding = (toHeight - height) / 2;
					src.set(0, hPadding, toWidth, hPadding + height);
					int wPadding = (width - toWidth) / 2;
					dst.set(wPadding, 0, width - wPadding, height);
				}
				canvas.drawBitmap(bitmap, src, dst, paint);
			}
		}
		// The result replaces the source, which is recycled first so only the newest bitmap is
		// held.
		if (thumb != null) {
			this.recycle();
			bitmap = thumb;
		}
		return this;
	}

	/**
	 * 保存裁剪后的图片
	 * @param c 上下文
	 * @param fileName 缩略图名称
	 * */
	public final void saveThumbnail(Context c, final String fileName) {
		if (bitmap != null) {
			// The file is written on the calling thread; only the listener call is posted to the
			// main thread.
			final String filePath = BitmapUtils.saveBitmap(c, fileName, bitmap);
			postResponse(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(filePath);
				}
			});
		} else {
			final int code = ErrorCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL.getValue();
			final String message = ErrorCode.getMessage(ErrorCode.SDK_ERROR_THUMBNAIL_CREATE_FAIL);
			postResponse(new Runnable() {
				@Override
				public void run() {
					listener.onError(code, message);
				}
			});
		}
	}

	/**
	 * A fresh Handler on the main looper makes callbacks run on the UI thread whichever thread
	 * calls saveThumbnail.
	 */
	private static void postResponse(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

}
