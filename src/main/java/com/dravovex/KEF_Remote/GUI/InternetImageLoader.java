package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageLoader for the online music covers; the request id of the result is not needed to load.
 */
public class InternetImageLoader extends ImageLoader {

	public InternetImageLoader(Context con, int maxIconSize) {
		super(con, maxIconSize);
	}

	public void DisplayImage(String url, String requestId, ImageView iv, boolean isBusy) {
		DisplayImage(url, iv, isBusy);
	}
}
