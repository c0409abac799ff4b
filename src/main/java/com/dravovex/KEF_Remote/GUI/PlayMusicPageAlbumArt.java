/*
 * Drives a three-page ViewPager of cover images in which page 1 holds the current track's art and
 * pages 0 and 2 its neighbours, each filled through the ImageLoader or with a default drawable.
 * When the centre image finishes loading, or falls back to the default, the pager jumps back to
 * page 1 without animation and the overlay cover ImageView is hidden. When the user settles on a
 * side page, the overlay shows that page's drawable and the Handler receives 702 for page 0 or 703
 * for page 2. The constructor builds the pages and then computes the free screen height from the
 * screen metrics, fixed top and bottom bands and the status bar.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Album art pager showing the previous, current and next track covers
 */
public class PlayMusicPageAlbumArt {

	private final String TAG = PlayMusicPageAlbumArt.class.getSimpleName();

	/**
	 * Body that only logs and posts message 701 to the Handler; init creates it, and it is never
	 * started as a thread.
	 */
	private Thread coverThreadRunnable;

	private Context myCon;

	private Handler mHandler;

	private ImageLoader mImageLoader;

	private ViewPager vPager;

	private ArrayList<AlbumArtImage> listViews = new ArrayList<AlbumArtImage>(); // View list

	private MyPagerAdapter myPagerAdapter = null;

	private MyOnPageChangeListener myOnPageChangeListener;

	private ImageView cover_album_art_img;

	private ScheduledExecutorService coverThreadPool = Executors.newScheduledThreadPool(1);

	private ScheduledFuture coverThread;

	/**
	 * Pixel height left after removing the top band, the bottom band and the status bar;
	 * InitImageSize sets it once during construction.
	 */
	private int ScreenLessHeight = 0;

	/**
	 * Heights in dp, multiplied by screenDensity to get pixels; the bottom value is the sum of 48
	 * and 54 dp.
	 */
	private float TOP_AREA_HEIGHT = 48f;
	private float BUTTOM_AREA_HEIGHT = 48f + 54f;

	private FrameLayout info_bar_layout;

	/**
	 * When true, the array form of setViewPagerData blanks the neighbours, so only the centre page
	 * shows real art.
	 */
	private boolean isModeShuffle = false;

	/**
	 * Constructor
	 */
	public PlayMusicPageAlbumArt(Context c, Handler h, ViewPager vp, ImageLoader il, ImageView cover_album_art_img, FrameLayout info_bar_layout) {
		myCon = c;
		mHandler = h;
		vPager = vp;
		mImageLoader = il;
		this.cover_album_art_img = cover_album_art_img;
		this.info_bar_layout = info_bar_layout;
		init();
	}

	/**
	 * Initialize the item, add several handlers and set album cover height
	 */
	private void init() {
		// Holds no pager state and can be created before the pages exist.
		coverThreadRunnable = new Thread() {
			@Override
			public void run() {
				mLog.w(TAG, "MSG_DISMISS_ALBUM_ART_COVER");
				sendMSG(701);
			}
		};
		// The pages must exist before any load can finish, because the listener below reads
		// listViews.get(1).
		InitViewPager();
		InitImageSize();

		mImageLoader.setOnLoadFinListener(new ImageLoader.OnLoadFinListener() {
			@Override
			public void onLoadFin(ImageView iv, Bitmap b) {
				// Only the centre page reacts, matched by ImageView identity; loads finishing for
				// side pages leave the pager where it is.
				if (listViews.get(1).getImage().equals(iv)) {
					setInfoBarSize(iv);
					// A swipe may have left the pager resting on a side page; now that new centre
					// art is in, the pager returns to page 1 with no animation and the overlay set
					// in onPageScrolled is removed.
					if (vPager.getCurrentItem() == 0 || vPager.getCurrentItem() == 2) {
						vPager.setCurrentItem(1, false);
						cover_album_art_img.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	public int getAlbumArtLessHeight() {
		// 70 dp info bar in pixels: at density 3 this is 210 px, so a ScreenLessHeight of 1500
		// gives 1290.
		int infoHeight = (int) (70f * g_2.screenDensity);
		return ScreenLessHeight - infoHeight;
	}

	/**
	 * Compare the screen and album cover aspect ratios and set the info bar height
	 */
	private void setInfoBarSize(ImageView iv) {
		// Both stay 0 when iv is null, which makes the ratio 0/0 = NaN and fails the comparison
		// below.
		int iv_height = 0;
		int iv_width = 0;

		if (iv != null) {
			iv_height = iv.getDrawable().getBounds().height();
			iv_width = iv.getDrawable().getBounds().width();
		}

		int infoHeight = (int) (70f * g_2.screenDensity);

		double screenHwidthScale_by_double = 0d;
		double ivHwidthScale_by_double = 0d;

		// Both ratios are height over width: 1290 px free over 1080 px wide is about 1.19, while a
		// square cover gives 1.0, so the branch is taken.
		screenHwidthScale_by_double = (double) (ScreenLessHeight - infoHeight) / (double) g_2.screenWidthPixels;
		ivHwidthScale_by_double = (double) iv_height / (double) iv_width;
		if (screenHwidthScale_by_double > ivHwidthScale_by_double) {
			// Space left over below the cover scaled to screen width
			int sizeScreenHwidthScale_by_double = (int) (ScreenLessHeight - ivHwidthScale_by_double * g_2.screenWidthPixels);
		}
		// Whatever the ratios, the bar gets the fixed 70 dp height, set through LinearLayout
		// params.
		info_bar_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, infoHeight));
	}

	/**
	 * Get the height of album art page
	 */
	private void InitImageSize() {
		// At 1920 px tall and density 3: 1920 - 144 (top) - 306 (bottom) - 72 (status bar) = 1398
		// px; the cast truncates any fraction.
		ScreenLessHeight = (int) (g_2.screenHeightPixels - TOP_AREA_HEIGHT * g_2.screenDensity - BUTTOM_AREA_HEIGHT * g_2.screenDensity - getStatusBarHeight());
	}

	private int getStatusBarHeight() {
		Class<?> c = null;
		Object obj;
		Field field = null;
		int x = 0;
		// Any failure in the reflective lookup is swallowed and the status bar counts as 0 px,
		// which makes ScreenLessHeight larger.
		int sbar = 0;// Error return 0
		try {
			// Reads the platform's internal status_bar_height resource id by reflection, then
			// resolves it to pixels through the app resources.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = myCon.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
		}
		return sbar;
	}

	/**
	 * Create Viewpager
	 */
	private void InitViewPager() {
		// Exactly three pages; the other methods and the page listener use indices 0, 1 and 2.
		listViews.clear();
		listViews.add(new AlbumArtImage(LayoutInflater.from(myCon).inflate(R.layout.album_art_image_layout, null)));
		listViews.add(new AlbumArtImage(LayoutInflater.from(myCon).inflate(R.layout.album_art_image_layout, null)));
		listViews.add(new AlbumArtImage(LayoutInflater.from(myCon).inflate(R.layout.album_art_image_layout, null)));

		myPagerAdapter = null;
		// The adapter keeps a reference to this same list, so both see the same three pages.
		myPagerAdapter = new MyPagerAdapter(listViews);
		myOnPageChangeListener = new MyOnPageChangeListener();

		myPagerAdapter.notifyDataSetChanged();
		vPager.setAdapter(myPagerAdapter); // Set adpter
		vPager.setOnPageChangeListener(myOnPageChangeListener); // Set the change listener of ViewPager
	}

	/**
	 * Load the album art of the previous, current and next track into the three pages
	 */
	public void setViewPagerData(LocalMusicTrack[] datas) {
		// Requires exactly three entries in the order previous, current, next; anything else is
		// ignored.
		if (datas == null || datas.length != 3) {
			return;
		}
		int index = 0;

		// This writes into the caller's array; the nulled neighbours then get the default art.
		if (isModeShuffle) {
			datas[0] = null;
			datas[2] = null;
		}
		for (LocalMusicTrack data : datas) {
			ImageView iv = listViews.get(index).getImage();

			// A missing track or an empty art URI gives the default image with no asynchronous
			// load, so onLoadFin never fires for it and the centre page's jump back to page 1 is
			// done here instead.
			if (data == null || data.getAlbumArtUri() == null || data.getAlbumArtUri().length() == 0) {
				iv.setImageResource(R.drawable.album_default_big_item);
				if (index == 1) {
					setInfoBarSize(listViews.get(index).getImage());
					vPager.setCurrentItem(1, false);
					cover_album_art_img.setVisibility(View.GONE);
				}
			} else {
				this.mImageLoader.DisplayImage(data.getAlbumArtUri(), iv, false, false);
			}
			index++;
		}
	}

	/**
	 * Single-page form of the same logic; positions of 3 or more are ignored.
	 */
	public void setViewPagerData(LocalMusicTrack data, int pagerPosition) {
		if (pagerPosition >= listViews.size()) {
			return;
		}
		ImageView iv = listViews.get(pagerPosition).getImage();

		if (data == null || data.getAlbumArtUri() == null || data.getAlbumArtUri().length() == 0) {
			iv.setImageResource(R.drawable.album_default_big_item);
			if (pagerPosition == 1) {
				setInfoBarSize(listViews.get(pagerPosition).getImage());
				vPager.setCurrentItem(1, false);
				cover_album_art_img.setVisibility(View.GONE);
			}
		} else {
			this.mImageLoader.DisplayImage(data.getAlbumArtUri(), iv, false, false);
		}
	}

	public void setIsModeShuffle(boolean isShuffle) {
		this.isModeShuffle = isShuffle;
	}

	/**
	 * Going to page 0 or 2 first copies that page's drawable onto the overlay and scrolls
	 * smoothly; going to page 1 jumps without animation.
	 */
	public void setPage(int number) {
		if (number + 1 <= listViews.size()) {
			boolean smoothScroll = false;
			if (number == 2 || number == 0) {
				cover_album_art_img.setImageDrawable(listViews.get(number).getImage().getDrawable());
				smoothScroll = true;
			}
			vPager.setCurrentItem(number, smoothScroll);
		}
	}

	/**
	 * Does nothing when no Handler was given.
	 */
	private void sendMSG(int msg) {
		if (mHandler != null) {
			Message m = Message.obtain();
			m.what = msg;
			mHandler.sendMessage(m);
		}
	}

	private void sendBRO(String sendText) {
		Intent intent = new Intent();
		intent.setAction(sendText);
		myCon.sendBroadcast(intent);
	}

	/**
	 * Pairs an inflated page layout with its album_pic ImageView, so the adapter works with views
	 * and the loaders with images.
	 */
	private class AlbumArtImage {
		private View view;
		private ImageView imageView;

		public AlbumArtImage(View view) {
			this.view = view;
			this.imageView = (ImageView) view.findViewById(R.id.album_pic);
		}

		public View getView() {
			return view;
		}

		public ImageView getImage() {
			return imageView;
		}

	}

	/**
	 * Serves the three fixed AlbumArtImage pages, each keyed by its own root view.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public ArrayList<AlbumArtImage> listViews;

		public MyPagerAdapter(ArrayList<AlbumArtImage> listViews) { // Constructor
			this.listViews = listViews;
		}

		@Override
		public int getCount() {
			return listViews.size(); // Return to the pagination
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager to treat every page as changed when the data set
			// changes.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) { // Destroy position is position of the object
			((ViewPager) container).removeView((View) object);// Delete Page
		}

		@Override
		public Object instantiateItem(View container, int position) { // Initialize position is the position of this object
			// The page is only added for positions inside the list, but its view is returned
			// regardless.
			if (position < listViews.size()) {
				((ViewPager) container).addView(listViews.get(position).getView(), 0);// Add page

			}
			return listViews.get(position).getView();
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {// ViewPager's listener
		public MyOnPageChangeListener() {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// When a side page has fully settled, show its cover on the overlay image
			if (((position == 2 && vPager.getCurrentItem() == 2) || (position == 0 && vPager.getCurrentItem() == 0)) && positionOffset == 0f && positionOffsetPixels == 0) {
				// The overlay takes over the settled side page's image until onLoadFin or a page-1
				// setViewPagerData hides it.
				cover_album_art_img.setImageDrawable(listViews.get(position).getImage().getDrawable());
				cover_album_art_img.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Notify the handler when scrolling stops on a side page
			if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
				if (vPager.getCurrentItem() == 0) {
					// Sent on every idle state at a side page; the pager itself only leaves that
					// page after the centre art is reloaded.
					sendMSG(702);
				} else if (vPager.getCurrentItem() == 2) {
					sendMSG(703);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
}
