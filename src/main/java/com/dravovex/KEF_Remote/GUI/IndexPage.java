package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MyWidgets.MyIndexButton;
import com.dravovex.KEF_Remote.System.MyAppList;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

/**
 * Home screen: the side menu's entries as tiles, with the bottom bar of the music pages. It is
 * the bottom of the stack, so opening it closes the start-up, pairing and guide pages below.
 */
public class IndexPage extends BaseActivity{
	private final String TAG = IndexPage.class.getSimpleName();
	private WeakReference<Context> myCon;

	/**
	 * A pixel count: 64*1024 = 65536, for example 256x256. Art is downsampled until it fits.
	 */
	private int MAX_ICON_SIZE = 64*1024;

	private ImageLoader mImageLoader;
	private LinearLayout blank;

	private MyIndexButton music_btn, playlist_btn, like_btn, stereo_btn, setting_btn, about_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLog.i(TAG, TAG + " onCreate ");

		myCon = new WeakReference<Context>(this);

		// Closes the start-up, pairing and guide pages below, leaving this page as the bottom of
		// the stack.
		MyAppList.getInstance().exitWithoutIndex();

		super.dismissSearchBtn();

		blank = (LinearLayout)findViewById(R.id.blank_space);
		View view = getLayoutInflater().inflate(R.layout.index_page, blank, false);

		music_btn 	= (MyIndexButton)view.findViewById(R.id.index_music_btn);
		playlist_btn = (MyIndexButton)view.findViewById(R.id.index_playlist_btn);
		like_btn 	= (MyIndexButton)view.findViewById(R.id.index_like_btn);
		stereo_btn 	= (MyIndexButton)view.findViewById(R.id.index_stereo_btn);
		setting_btn = (MyIndexButton)view.findViewById(R.id.index_setting_btn);
		about_btn 	= (MyIndexButton)view.findViewById(R.id.index_about_btn);

		blank.addView(view);

		mImageLoader = new ImageLoader(myCon.get(), MAX_ICON_SIZE);
		// Bottom bar art appears without a fade-in.
		mImageLoader.setNeedShowAni(false);
		// The bottom bar loads through this loader, which onDestroy stops.
		super.enableBottomBar(mImageLoader);

		initBtn();
	}

//====================================================================================================
//button section

	private void initBtn(){
		music_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myMusicImpl();
			}
		});

		playlist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playlistImpl();
			}
		});

		like_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				likeImpl();
			}
		});

		stereo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stereoPairingGuide();
			}
		});

		setting_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settingImpl();
			}
		});

		about_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutImpl();
			}
		});
	}

//====================================================================================================
//bottombar overwrite section

	@Override
	public void homeImpl() {
		// already home
	}

//====================================================================================================
//life circle section
	@Override
	protected void onStart() {
		 super.onStart();
		 mLog.i(TAG, TAG + " onStart ");
	 }

	@Override
	protected void onResume() {
		 super.onResume();
		 mLog.i(TAG, TAG + " onResume ");
	 }

	@Override
	protected void onPause() {
		 super.onPause();
		 mLog.i(TAG, TAG + " onPause ");
	 }

	@Override
	protected void onStop() {
		 super.onStop();
		 mLog.i(TAG, TAG + " onStop ");
	 }

	@Override
	protected void onDestroy() {
		 super.onDestroy();
		 mLog.i(TAG, TAG + " onDestroy ");

		 // The views are removed and the reference dropped, so they do not hold the finished
		 // activity.
		 blank.removeAllViews();
		 blank = null;

		 if(mImageLoader != null){
			 // Null only if onCreate did not get this far. Pending loads are dropped, and the
			 // loader is not used again.
			 mImageLoader.stop();
		 }

		 // WeakReference dropped, so late callbacks find no context.
		 myCon = null;
	 }
}
