/*
 * Wraps a PopupWindow whose content layout holds a column of speaker group rows, with its
 * background drawable chosen by a pointer direction type. reloadDmrGroupItem rebuilds the rows
 * from DmrGroupDisplayItem entries; each row shows the group name, a checkbox reflecting the
 * item's chosen flag and, when an ImageLoader and a master item are present, the master's icon.
 * Tapping a row sends the BRO_DMR_CHOOSE broadcast carrying that item; the row neither changes its
 * checkbox nor dismisses the popup itself.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.UPNPServer.DmrControl.DmrGroupDisplayItem;

import java.util.ArrayList;

/**
 * pointer window class
 */

public class PointerWindow {

	private final static String TAG = "PointerWindow";

	/**
	 * Values accepted by setType; any other value leaves the background as it was.
	 */
	public static final int TYPE_UP = 0;
	public static final int TYPE_LEFT = 1;
	public static final int TYPE_RIGHT = 2;
	private PopupWindow mPop;
	private LinearLayout fatherLayout;

	/**
	 * Current direction; initType reads it to pick the background.
	 */
	private int type = 0;
	private ImageLoader mImageLoader;

	private Context myCon;

	public PointerWindow(Context c, ImageLoader iml) {
		this.myCon = c;
		this.mImageLoader = iml;
		init();
	}

	/**
	 * initialize the pointerwindow
	 */
	private void init() {
		View contentView = LayoutInflater.from(myCon).inflate(R.layout.pointer_window, null);
		// Sized to its content, so the window grows with the number of rows.
		mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fatherLayout = (LinearLayout) contentView.findViewById(R.id.pointer_window_layout);
		// New windows start with the upward pointer background.
		setType(TYPE_UP);
	}

	/**
	 * set ImageLoader
	 */
	public void setImageLoader(ImageLoader iml) {
		this.mImageLoader = iml;
	}

	public ImageLoader getImageLoader() {
		return this.mImageLoader;
	}

	/**
	 * show pointerwindow
	 * @param view : the anchor view the window drops down from
	 */
	public void show(View view) {
		if (mPop != null) {
			mPop.showAsDropDown(view, 0, 0);
		}
	}

	/**
	 * dismiss pointerwindow
	 */
	public void dismiss() {
		mPop.dismiss();
	}

	/**
	 * get PopupWindow which include the pointerwindow
	 */
	public PopupWindow getPopupWindow() {
		return mPop;
	}

	/**
	 * set pointerwindow type (TYPE_UP: point is toward up; TYPE_LEFT: point is toward left; TYPE_RIGHT: point is toward right
	 * @param type
	 */
	public void setType(int type) {
		// The background changes at once, whether or not the popup is showing.
		this.type = type;
		initType();
	}

	/**
	 * initialize pointerwindow type
	 */
	private void initType() {
		switch (type) {
		case TYPE_UP:
			fatherLayout.setBackgroundResource(R.drawable.pointer_window_up_left);
			break;
		case TYPE_LEFT:
			fatherLayout.setBackgroundResource(R.drawable.pointer_window_left);
			break;
		case TYPE_RIGHT:
			fatherLayout.setBackgroundResource(R.drawable.pointer_window_right);
			break;
		default:
			break;
		}
	}

	/**
	 * reload the speaker group items shown in the pointerwindow
	 * @param dgList: item list
	 */
	public void reloadDmrGroupItem(ArrayList<DmrGroupDisplayItem> dgList) {
		// Old rows are removed first, so a null or empty list leaves the popup with no rows.
		fatherLayout.removeAllViews();
		if (dgList != null) {
			for (DmrGroupDisplayItem item : dgList) {
				ItemView view = new ItemView(fatherLayout, item);
				// A null item inflates nothing, so its row is skipped.
				if (view.getChildView() != null) {
					fatherLayout.addView(view.getChildView());
				}
			}
		}
	}

	/**
	 * whether pointerwindow is showing
	 */
	public boolean isShowing() {
		if (mPop != null) {
			return mPop.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * every item in pointerwindow
	 */
	private class ItemView {
		private LinearLayout fatherLayout;
		private FrameLayout item_layout;
		private ImageView item_img;
		private TextView item_text;
		private CheckBox item_chebox;
		private View childView;

		private DmrGroupDisplayItem item;

		public ItemView(LinearLayout fatherLayout, DmrGroupDisplayItem item) {
			this.fatherLayout = fatherLayout;
			this.item = item;
			init();
		}

		/**
		 * initialize every item
		 */
		private void init() {

			if (item != null) {

				// Casting myCon requires the constructor's context to be an Activity; passing
				// fatherLayout with attachToRoot false gives the row matching layout params
				// without adding it yet.
				childView = ((Activity) myCon).getLayoutInflater().inflate(R.layout.speaker_list_little_item_for_pointer_window, fatherLayout, false);
				item_layout = (FrameLayout) childView.findViewById(R.id.item_layout);
				item_img = (ImageView) childView.findViewById(R.id.item_img);
				item_text = (TextView) childView.findViewById(R.id.item_text);
				item_chebox = (CheckBox) childView.findViewById(R.id.item_chebox);

				// The whole row takes the tap rather than the checkbox.
				item_layout.setOnClickListener(new mOnClickListener());

				item_text.setText(item.getGroupName());
				item_chebox.setChecked(item.isChoose());

				// The checkbox only displays isChoose(); it does not toggle on touch.
				item_chebox.setClickable(false);

				// The icon is loaded only with an ImageLoader present and a master item set;
				// otherwise the layout's own image remains.
				if (mImageLoader != null) {
					if (item.getMasterDmrItem() != null) {
						mImageLoader.DisplayImage(item.getMasterDmrItem().getIconUri(), item_img, false);
					}
				}
			}
		}

		/**
		 * get the item view
		 */
		public View getChildView() {
			return childView;
		}

		/**
		 * on click listener, which sends a broadcast
		 */
		private class mOnClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("BRO_DMR_CHOOSE");
				// The item travels as an extra, so DmrGroupDisplayItem must be Serializable or
				// Parcelable for putExtra to accept it.
				intent.putExtra("DmrGroupDisplayItem", item);
				myCon.sendBroadcast(intent);
			}
		}
	}

}
