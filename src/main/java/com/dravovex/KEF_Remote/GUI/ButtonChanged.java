package com.dravovex.KEF_Remote.GUI;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed-state feedback for buttons that have no pressed drawable of their own.
 */
public class ButtonChanged {

	/**
	 * Dims the view while it is pressed: mode 1 a little (text buttons), other modes more (icon
	 * buttons). The touch is never consumed, so the view's click listener still runs.
	 */
	public static void setButtonFocusChanged(View v, final int mode) {
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setAlpha(mode == 1 ? 0.6f : 0.4f);
					break;
				case MotionEvent.ACTION_UP:
				// Cancel is handled too, or a press dragged off the view would stay dimmed.
				case MotionEvent.ACTION_CANCEL:
					view.setAlpha(1f);
					break;
				}
				return false;
			}
		});
	}
}
