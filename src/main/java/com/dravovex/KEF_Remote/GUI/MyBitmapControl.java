package com.dravovex.KEF_Remote.GUI;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes the large guide and logo images with half the memory of the default decode; the pages
 * drop the drawable again in onDestroy.
 */
public class MyBitmapControl {

	public static Drawable getBitmap(Resources res, int drawableId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId, opt);
		// an XML drawable does not decode to a bitmap
		if (bitmap == null) {
			return res.getDrawable(drawableId);
		}
		return new BitmapDrawable(res, bitmap);
	}
}
