/*
 * Builds one scrollable grid of tracks with sticky headers, an alphabetical side bar and a
 * loading/no-result overlay, and turns taps on it into new pages, handler messages or broadcasts.
 * The constructor inflates the layout and wires adapter and listeners; setListData then sizes the
 * columns for pageNum, fills the adapter, rebuilds the letter index and restores the saved scroll
 * position. clear() saves that position and empties everything so the next setListData can refill
 * it, and close() releases every reference and must be the last call. The setListClick* setters
 * only store values that a later track click copies into a NowPlayingListInfo broadcast.
 */
package com.dravovex.KEF_Remote.GUI;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovex.KEFMUO.MainActivity;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

/**
 * Wraps a StickyGridHeadersGridView whose layout and click behaviour both depend on pageNum: 0
 * filters by album, 1 by creator, 2 by playlist ID, 6 is the search page, and 7 and 8 open
 * ShoutCast genre pages.
 */
public class MusicListViewAssembly {
	private final String TAG = MusicListViewAssembly.class.getSimpleName();
	
	private StickyGridHeadersGridView mGridView = null;
	private MusicListGridViewAdapter mGridAdapter = null;
	private View mListLayout = null;
	
	private Context myCon = null;
	
	/**
	 * Passed as the "TabUdn" extra to every page opened from here and copied into each
	 * NowPlayingListInfo.
	 */
	private String TabUdn = null;
	
	private int pageNum = 0;
	
	private Handler mHandler = null;
	
	private ImageLoader mImageLoader = null;
	
	/**
	 * True when the grid shows tracks rather than groups; it decides between itemClickImpl and
	 * noItemClickImpl and changes the column layout and long-press dialogs.
	 */
	private boolean isItem = false;
	
	/**
	 * Saved by clear() and restored by setListData, so a reload keeps the first visible item in
	 * view.
	 */
	private int topPosition = 0;
	private int topPositionY = 0;
	
	/**
	 * Starts true, so clear() does nothing until setListData has loaded data at least once.
	 */
	private boolean hasClear = true;
	/**
	 * When false, getHeaderIndex empties the letter index and the scroll listener never shows the
	 * side bar.
	 */
	private boolean enableLetter = true;
	
	private SideBar sideBar = null;
	private ImageView loading = null;
	private LinearLayout no_result_layout = null;
	/**
	 * Items per grid row; set by setGridViewColumnWidth and read by getHeaderIndex to pad each
	 * letter group to a full row.
	 */
	private int gridViewColumnNum = 1;
	private ArrayList<LetterPosition> letterList = new ArrayList<LetterPosition>();
	/**
	 * Fixed set of 28 side bar entries; after getHeaderIndex, index i of letterList is this
	 * letter, so the side bar index maps straight into letterList.
	 */
	private String[] defaultLetters = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","~"};
	private TextView toastLetter = null;
	private Toast letterToast = null;
	/**
	 * Plays a 3000 ms hold at full alpha, then a 500 ms fade, then hides the side bar.
	 */
	private AnimatorSet sideBarDismissAni = null;

	private ViewGroup root = null;
	private AddDialog addDialog = null;
	// 用于保存被长按的Item的index
	private int longClickItemPosition = 0;
	// 用于记录点击后台带走的用于定位歌单的信息
	private String listClickFilter = null;
	/**
	 * Sent as the clicked page number unless setListClickFilter overrides it; itemClickImpl forces
	 * it back to 3 on page 3.
	 */
	private int listClickPageNum = 3;
	private String listClickPlayListID = null;
	private String listClickPlayListOldID = null;
	private String listClickIsMyPlayList = null;
	// Searchpage 中 所有歌曲的偏移
	private int searchAllOfSongsOffset = 0;
	// 列表倒序显示时(最近播放),点击位置要换算成播放器读取的顺序
	private boolean listClickReversed = false;

	private AddNewPlayListDialog addNewPlayListDialog = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * Inflates against root so the layout's own layout parameters are resolved; the constructor
	 * without root inflates with a null parent.
	 */
	public MusicListViewAssembly(Context mContext, int pageNum, Handler mHandler, ImageLoader mImageLoader, String TabUdn, ViewGroup root, AddDialog addDialog, LayoutInflater mInflater) {
		this.myCon = mContext;
		this.pageNum = pageNum;
		this.mHandler = mHandler;
		this.mImageLoader = mImageLoader;
		this.TabUdn = TabUdn;
		this.root = root;
		this.addDialog = addDialog;
		this.mInflater = mInflater;
		init();
	}
	
	public MusicListViewAssembly(Context mContext, int pageNum, Handler mHandler, ImageLoader mImageLoader, String TabUdn, AddDialog addDialog, LayoutInflater mInflater) {
		this.myCon = mContext;
		this.pageNum = pageNum;
		this.mHandler = mHandler;
		this.mImageLoader = mImageLoader;
		this.TabUdn = TabUdn;
		this.addDialog = addDialog;
		this.mInflater = mInflater;
		init();
	}
	
	public void setTabUdn(String TabUdn) {
		this.TabUdn = TabUdn;
	}
	
	public void setListClickPlayListInfo(String listClickPlayListID, String listClickPlayListOldID, String listClickIsMyPlayList) {
		this.listClickPlayListID = listClickPlayListID;
		this.listClickPlayListOldID = listClickPlayListOldID;
		this.listClickIsMyPlayList = listClickIsMyPlayList;
	}
	
	public void setListClickFilter(String listClickFilter, int listClickPageNum) {
		this.listClickFilter = listClickFilter;
		this.listClickPageNum = listClickPageNum;
	}
	
	public void setListClickReversed(boolean reversed) {
		listClickReversed = reversed;
	}
	
	public void setSearchAllOfSongsOffset(int offset) {
		searchAllOfSongsOffset = offset;
	}
	
	/**
	 * Needs mInflater, myCon and pageNum set first, which is why both constructors assign every
	 * field before calling it. Each listener gets its own copy of pageNum, so later changes to the
	 * field do not reach them.
	 */
	@SuppressLint("InflateParams")
	private void init() {
		mListLayout = mInflater.inflate(R.layout.music_list_sticky_grid, root, false);
		
		mGridView = (StickyGridHeadersGridView) mListLayout.findViewById(R.id.grid_music_list);
		
		sideBar = (SideBar) mListLayout.findViewById(R.id.sideBar);
		loading = (ImageView) mListLayout.findViewById(R.id.loading);
		no_result_layout = (LinearLayout) mListLayout.findViewById(R.id.no_result_layout);
		
		// findViewById here is the local method that returns null, so the toast view is inflated
		// with no parent.
		View view = mInflater.inflate(R.layout.sidebar_toast_layout,(ViewGroup) findViewById(R.id.toast_root));
		toastLetter = (TextView) view.findViewById(R.id.toast_letter);
		toastLetter.setText("");
		
		letterToast = new Toast(myCon);
		letterToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		letterToast.setDuration(Toast.LENGTH_SHORT);
		letterToast.setView(view);
		
		mGridAdapter = new MusicListGridViewAdapter(myCon, mImageLoader, pageNum);
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new MusicListItemClickListener(pageNum));
		mGridView.setOnItemLongClickListener(new MusicListItemLongClickListener(pageNum));
		mGridView.setOnScrollListener(new MusicListOnScrollListener(pageNum));
		
		sideBar.setOnTouchingLetterChangedListener(new mOnTouchingLetterChangedListener());
		// Hidden until the user scrolls; the scroll listener makes it visible and the dismiss
		// animation hides it again.
		sideBar.setVisibility(View.GONE);
		
		initSideBarDismissAmi();
	}
	
	public void dismissNoResult() {
		no_result_layout.setVisibility(View.GONE);
	}
	
	public void displayNoResult() {
		no_result_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Picks column count, item spacing and side padding for the page, then derives the column
	 * width from the screen width. Pages without a case keep one column, no spacing and no side
	 * padding. setListData calls this before getHeaderIndex, because the letter positions depend
	 * on gridViewColumnNum.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private void setGridViewColumnWidth(int pageNum, boolean isItem) {
		int columnNum = 1;
		int horizontalSpace = 0;
		int verticalSpace = 0;
		int sideSpaceDp = 0;
		switch(pageNum) {
			case 1:
				if (g_2.isTablet)
					columnNum = 3;
				horizontalSpace = 0;
				verticalSpace = 0;
				sideSpaceDp = 0;
				break;
			// For example, a phone group view on page 0 uses 3 columns, 13 px spacing and 13 dp
			// side padding.
			case 0:
				if (isItem) {
					horizontalSpace = 0;
					verticalSpace = 0;
					sideSpaceDp = 0;
				} else {
					if (g_2.isTablet) {
						columnNum = 6;
						horizontalSpace = 6;
						verticalSpace = 6;
					} else {
						columnNum = 3;
						horizontalSpace = 13;
						verticalSpace = 13;
					}
					sideSpaceDp = 13;
				}
				break;
			case 2:
				if (isItem) {
					horizontalSpace = 0;
					verticalSpace = 0;
					sideSpaceDp = 0;
				} else {
					mGridView.setPadding(0, 0, 0, 0);
				}
				break;
			case 6:
				columnNum = 1;
				horizontalSpace = 0;
				verticalSpace = 0;
				if (g_2.isTablet) {
					columnNum = 3;
					sideSpaceDp = 13;
				} else {
					columnNum = 1;
					sideSpaceDp = 0;
				}
				break;
		}
		mGridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mGridView.setHorizontalSpacing(horizontalSpace);
		mGridView.setVerticalSpacing(verticalSpace);
		
		gridViewColumnNum = columnNum;
		// Horizontal spacing is in raw pixels while side padding is dp times density. Example:
		// 1080 px width, density 3, page 0 phone: (1080 - 13*2 - 3*13*2) / 3 = 976 / 3, truncated
		// to 325.
		int columnWidth = (int) ((g_2.screenWidthPixels - (horizontalSpace * (columnNum - 1)) - (g_2.screenDensity * sideSpaceDp * 2)) / columnNum);
		
		mGridView.setColumnWidth(columnWidth);
		
		mGridAdapter.setGridViewColumnWidth(columnWidth);
		
		mGridView.setPadding((int) (g_2.screenDensity * sideSpaceDp), 0, (int) (g_2.screenDensity * sideSpaceDp), 0);
		
		// With no grid padding, the adapter adds a 13 dp left and right margin itself; with
		// padding it adds none.
		if (sideSpaceDp == 0)
			mGridAdapter.setLeftAndRightSpacing((int) (g_2.screenDensity * 13));
		else
			mGridAdapter.setLeftAndRightSpacing(0);
		
	}
	
	public void setEnableHeader(boolean enable) {
		mGridAdapter.setEnableHeader(enable);
	}
	
	public View getListLayout() {
		return this.mListLayout;
	}
	
	/**
	 * Paints the grid background with theme_color_4 only when needTheme is true; the returned view
	 * is the same one in both cases.
	 */
	public View getListLayout(Resources mResources, boolean needTheme) {
		if (needTheme)
			mGridView.setBackgroundColor(mResources.getColor(R.color.theme_color_4));
		return this.mListLayout;
	}

	public void clear() {
		if (hasClear)
			return;
		
		// Must run before the adapter is emptied, because it reads the first visible position and
		// top offset from the grid.
		setTopPosition();
		
		mGridAdapter.clear();
		
		letterList.clear();
		sideBar.clear();

		hasClear = true;
		// Shown until the next setListData hides it again.
		loading.setVisibility(View.VISIBLE);
		
		letterToast.cancel();
	}
	
	public void reflesh() {
		mGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Highlights the first track whose ID equals id and returns its index. Returns 0 without
	 * highlighting for a null or empty id or an empty list, and highlights index 0 when no ID
	 * matches.
	 */
	@SuppressLint("NewApi")
	public int setBlueItemByID(String id) {
		int position = 0;
		if (id == null || id.length() == 0)
			return position;
		if (mGridAdapter == null || mGridAdapter.getListData() == null || mGridAdapter.getListData().isEmpty())
			return position;
		// The search runs over a shallow copy of the adapter list rather than the adapter's own
		// list object.
		ArrayList<LocalMusicTrack> mArrayList = (ArrayList<LocalMusicTrack>) mGridAdapter.getListData().clone();
		for (int i = 0; i < mArrayList.size(); i++) {
			if (mArrayList.get(i).getID().equals(id)) {
				position = i;
				break;
			}
		}
		mGridAdapter.setBlueItem(position);
		return position;
	}
	
	/**
	 * A null list is ignored and leaves the loading state and hasClear unchanged.
	 */
	public void setListData(ArrayList<LocalMusicTrack> mDidlItem, boolean isItem) {
		if (mDidlItem == null)
			return;
		mLog.wtf(TAG,"setListData " + pageNum);
		setGridViewColumnWidth(pageNum, isItem);
		this.isItem = isItem;
		mGridAdapter.setIsItem(isItem);
		mGridAdapter.setListData(mDidlItem);
		getHeaderIndex(mDidlItem);
		// Scrolls back to the position saved by the last clear(); with no earlier clear() it is 0.
		recoveryTopPosition();
		
		// Re-arms clear(), which returns early while hasClear is true.
		hasClear = false;
		loading.setVisibility(View.GONE);
	}
	
	public void setListState(int state) {
		mGridAdapter.setListState(state);
		mGridAdapter.notifyDataSetChanged();
	}
	
	public void setEditBtnType(int type) {
		mGridAdapter.setEditBtnType(type);
		mGridAdapter.notifyDataSetChanged();
	}
	
	public boolean isItem() {
		return this.isItem;
	}

	/**
	 * Turns the header ID of each track into a grid position for its letter, then maps those onto
	 * the 28 default letters for the side bar. An empty or null list leaves the side bar
	 * untouched.
	 */
	private void getHeaderIndex(ArrayList<LocalMusicTrack> mArrayList) {
		if (mArrayList == null || mArrayList.size() == 0)
			return;
		
		if (!enableLetter) {
			letterList.clear();
			sideBar.setVisibility(View.GONE);
			return;
		}
		
		// Used as the row width, so the positions match the columns chosen in
		// setGridViewColumnWidth.
		int checkCount = gridViewColumnNum;

		int size = 0;
		letterList.clear();
		// Starts empty, so on pages without a case below nowLetter stays empty, no group is
		// recorded and every default letter keeps position 0.
		String lastLetter = "";
		String nowLetter = "";
		int addCheckCount = 0;
		try {
			for (int i = 0; i < mArrayList.size(); i++) {
				LocalMusicTrack mDidlTrack = mArrayList.get(i);
				nowLetter = "";
				switch (pageNum) {
					case 3:
						nowLetter = String.valueOf(mDidlTrack.getTitleHeaderId());
						break;
					case 1:
						nowLetter = String.valueOf(mDidlTrack.getCreatorHeaderId());
						break;
					case 0:
						nowLetter = String.valueOf(mDidlTrack.getAlbumHeaderId());
						break;
					case 8:
						// Page 8 assumes every item is a ShoutCastTrack; a failed cast goes to the
						// catch below.
						ShoutCastTrack mShoutCastTrack = (ShoutCastTrack) mDidlTrack;
						nowLetter = mShoutCastTrack.getGenreHeader();
						break;
				}
				
				if (!nowLetter.equals(lastLetter)) {
					
					size = letterList.size();
					
					// 补齐到整行，使每个字母的起始位置落在新的一行
					if (i + addCheckCount != 0) {
						if ((i + addCheckCount) % checkCount != 0)
							addCheckCount += checkCount - (i + addCheckCount) % checkCount;
					}
					
					// Each earlier group adds one full row (size times checkCount) plus its
					// padding. Example with 3 columns, groups A at 0, B at 2 and C at 4: A gets 0;
					// at B, 2 % 3 pads by 1, giving 3 + 2 + 1 = 6; at C, (4 + 1) % 3 pads by 1
					// more, giving 6 + 4 + 2 = 12.
					letterList.add(new LetterPosition(nowLetter, ((i == 0 ? 0 : (size * checkCount) + i) + addCheckCount)));
					lastLetter = nowLetter;
				}
			}
		} catch (Exception e) {
			// Stops without refreshing the side bar, leaving letterList with only the groups added
			// before the failure.
			return;
		}

		ArrayList<LetterPosition> oneToZ = new ArrayList<LetterPosition>();
		for (String i : defaultLetters) {
			oneToZ.add(new LetterPosition(i, 0));
		}
		
		// isMaching is not reset inside the inner loop, so a match sets that default letter and
		// every later one. With groups A at 0 and C at 12, A through ~ first get 0, then C through
		// ~ get 12, leaving B at 0. Group letters missing from defaultLetters never match.
		boolean isMaching = false;
		for (LetterPosition i : letterList) {
			isMaching = false;
			for (LetterPosition j : oneToZ) {
				if (i.getLetter().equals(j.getLetter()))
					isMaching = true;
				if(isMaching)
					j.position = i.position;
			}
		}
		// From here letterList always holds exactly the 28 default letters, in side bar order.
		letterList.clear();
		letterList.addAll(oneToZ);	
		mLog.w(TAG, "getHeaderIndex mArrayListSize : " + mArrayList.size() + " letterListSize : " + letterList.size() + " " + checkCount);
		
		sideBar.reflesh(letterList);
	}
	
	public void setEnableLetter(boolean isEnable) {
		this.enableLetter = isEnable;
	}
	
	private void setTopPosition() {

		// getChildAt(0) is null when the grid has no child views, in which case the old
		// topPositionY is kept.
		this.topPosition = mGridView.getFirstVisiblePosition();
		if (mGridView.getChildAt(0) != null)
			this.topPositionY = mGridView.getChildAt(0).getTop();
	}
	
	public void recoveryTopPosition(int pos) {
		mGridView.setSelection(pos);
	}
	
	private void recoveryTopPosition() {
		recoveryTopPosition(this.topPosition);
	}
	
	/**
	 * Like every page opener here, it casts myCon to Activity for the transition animation, so the
	 * context must be an Activity.
	 */
	public  void startAllPage(String playListID) {
		Intent playListAllPage = new Intent(myCon, MusicListAllPage.class);
		playListAllPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		playListAllPage.putExtra("TabUdn", TabUdn);
		playListAllPage.putExtra("PlayListID", playListID);
		myCon.startActivity(playListAllPage);
		((Activity)myCon).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}
	
	public  void addNewPlayListImpl() {
		// Created lazily once and reused on later calls.
		if (addNewPlayListDialog == null)
			addNewPlayListDialog = new AddNewPlayListDialog(myCon, mHandler);
		addNewPlayListDialog.show();
	}
	
	private void initSideBarDismissAmi() {
		// Animates alpha from 1 to 1, so it only delays the fade by 3 seconds while the bar stays
		// fully visible.
		ObjectAnimator show = ObjectAnimator.ofFloat(sideBar, "alpha", 1.0f, 1.0f).setDuration(3000);
		ObjectAnimator dismiss = ObjectAnimator.ofFloat(sideBar, "alpha", 1.0f, 0.0f).setDuration(500);
		dismiss.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(sideBar != null)
					sideBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		sideBarDismissAni = new AnimatorSet();
		sideBarDismissAni.play(show).before(dismiss);
	}

/**
 * Sends a broadcast that carries only the action string MSG.
 */
private void sendBRO(String MSG) {
	Intent i = new Intent();
	i.setAction(MSG);
	myCon.sendBroadcast(i);
}
	
	private void sendMSG(int what) {
		sendMSG(what, 0, 0, null);
	}
	
	/**
	 * Does nothing once mHandler is null, for example after close(). Message.obtain takes a
	 * message from the pool instead of always allocating one.
	 */
	private void sendMSG(int what, int arg1, int arg2, Object obj) {
		if(mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Nulls the grid, adapter, side bar, context and handler, so clear(), setListData and the
	 * listeners throw if they run afterwards. The dismiss animation is cancelled last so its end
	 * callback cannot hide a side bar that has already been released.
	 */
	public void close() {
		mGridAdapter.close();		
		mGridView = null;
		mGridAdapter = null;
		letterList.clear();
		letterList = null;	
		myCon = null;
		mHandler = null;
		mListLayout = null;
		sideBar.close();
		sideBar = null;	
		mImageLoader = null;
		addNewPlayListDialog = null;
		mInflater = null;
		sideBarDismissAni.cancel();
	}
	
	// 字母提示 Toast 的布局不挂到任何父视图上
	private ViewGroup findViewById(int id) {
		return null;
	}
	
	/**
	 * Pairs a side bar letter with the grid position passed to setSelection. getHeaderIndex writes
	 * position directly when it copies group positions onto the default letters.
	 */
	public class LetterPosition {
		private String letter = "";
		private int position = 0;
		
		public LetterPosition(String letter, int position) {
			this.letter = letter;
			this.position = position;
		}
		
		public String getLetter() {
			return letter;
		}
		
		public int getPosition() {
			return position;
		}
	}
	
	private class mOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String name, int index) {
			// Accepts only indexes inside letterList. It shows the letter toast, restarts the
			// hold-then-fade timer and jumps the grid to that letter's position.
			if (letterList != null && letterList.size() >= index + 1 && index != -1) {
				toastLetter.setText(" " + letterList.get(index).getLetter()+ " ");
				letterToast.show();
				if (sideBarDismissAni != null)
					sideBarDismissAni.start();
				int position = letterList.get(index).getPosition();
				mGridView.setSelection(position);
			}
		}
		
	}
	
	private class MusicListOnScrollListener implements AbsListView.OnScrollListener {
		private int pageNum = 0;
		
		public MusicListOnScrollListener(int pageNum) {
			this.pageNum = pageNum;
		}
		
		/**
		 * Idle starts the dismiss timer. Touch scrolling and flinging cancel it and show the side
		 * bar at full alpha when letters are enabled, and only a fling marks the adapter busy.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState) {
				case SCROLL_STATE_IDLE:
					mGridAdapter.setIsBusy(false);
					if (sideBarDismissAni != null)
						sideBarDismissAni.start();
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					mGridAdapter.setIsBusy(false);
					if (sideBarDismissAni != null)
						sideBarDismissAni.cancel();
					if (enableLetter && !sideBar.isShown()) {
						sideBar.setAlpha(1.0f);
						sideBar.setVisibility(View.VISIBLE);
					}
					break;
				case SCROLL_STATE_FLING:
					mGridAdapter.setIsBusy(true);
					if (sideBarDismissAni != null)
						sideBarDismissAni.cancel();
					if (enableLetter && !sideBar.isShown()) {
						sideBar.setAlpha(1.0f);
						sideBar.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
		
	}
	
	private class MusicListItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private int pageNum = 0;
		
		public MusicListItemLongClickListener(int pageNum) {
			this.pageNum = pageNum;
		}

		/**
		 * Always returns true, so the long press is consumed and no click follows it. The position
		 * is stored and passed to the dialog before any checks, and nothing further happens unless
		 * MainActivity.UPNP_PROCESSOR.isCurrentDMSLocal() is true.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long arg3) {
			longClickItemPosition = position;
			mLog.i(TAG, "position: " + position + " * PageNum: " + pageNum);
			LocalMusicTrack mDidlTrack = mGridAdapter.getListData().get(position);
			if(addDialog == null) {
				mLog.e(TAG,"addDialog null ");
				return true;
			}
			addDialog.setClickPos(position);
			if (!MainActivity.UPNP_PROCESSOR.isCurrentDMSLocal())
				return true;
			
			// Page 2 always returns here; editable items send 1204 and then 2103 to the handler.
			if (pageNum == 2) {
				if (mDidlTrack.getIsEditAble()) {
					sendMSG(1204);
					sendMSG(2103);
				}
				return true;
			}
			
			// Pages 0, 1, 3 and 6 show the add-to-list dialog without the all layout. Page 5 shows
			// it with the all layout only for track items, and other pages show nothing.
			switch (pageNum) {
			case 0:
			case 6:
				addDialog.setAddDialogType(AddDialog.ADDTOLIST);
				addDialog.setWithAllLayout(false);
				addDialog.show();
				break;
			case 1:
				addDialog.setAddDialogType(AddDialog.ADDTOLIST);
				addDialog.setWithAllLayout(false);
				addDialog.show();
				break;
			case 2:
				if (isItem && mDidlTrack.getIsMyPlayList().equals("1")) {
					addDialog.setAddDialogType(AddDialog.DELTOLIST);
					addDialog.setWithAllLayout(true);
					addDialog.show();
				} else if(!isItem && mDidlTrack.getIsMyPlayList().equals("1") && mDidlTrack.getPlayListName()!=null && !mDidlTrack.getPlayListName().equals("Recently played")){
					addDialog.setAddDialogType(AddDialog.DELLIST);
					addDialog.show();
				} else {
					addDialog.dismiss();
				}
				break;
			case 3:
				addDialog.setAddDialogType(AddDialog.ADDTOLIST);
				addDialog.setWithAllLayout(false);
				addDialog.show();
				break;
			case 5:
				addDialog.setAddDialogType(AddDialog.ADDTOLIST);
				if (isItem) {
					addDialog.setWithAllLayout(true);
					addDialog.show();
				}
				break;
			}
			
			return true;
		}
		
	}
	
	private class MusicListItemClickListener implements AdapterView.OnItemClickListener {
		private int pageNum = 0;
		
		public MusicListItemClickListener(int pageNum) {
			this.pageNum = pageNum;
		}

		/**
		 * Ignores positions past the end of the list. Page 6 goes to the search handler; other
		 * pages go to the track or group handler depending on isItem.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			ArrayList<LocalMusicTrack> mArrayList = mGridAdapter.getListData();
			if (mArrayList != null && mArrayList.size() >= position + 1) {
				if (pageNum == 6) {
					searchPageImpl(position);
				} else {
					if (isItem) {
						itemClickImpl(position);
					} else {
						noItemClickImpl(position);
					}
				}
			}
		}
		
		private void startShoutCastNextPage(String stationGenreName) {
			Intent shoutCastNextPageIntent = new Intent(myCon, ShoutCastNextPage.class);
			shoutCastNextPageIntent.putExtra("stationGenreName", stationGenreName);
			shoutCastNextPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myCon.startActivity(shoutCastNextPageIntent);
			((Activity)myCon).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
		
		/**
		 * Passes the filter and pageNum together with album, creator, title and art URI so the
		 * next page can query and display the group.
		 */
		private void startNextPage(String filter, int pageNum, LocalMusicTrack mDidlTrack) {
			Intent nextPageIntent = new Intent(myCon, MusicListNextPage.class);
			nextPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			nextPageIntent.putExtra("filter", filter);
			nextPageIntent.putExtra("TabUdn", TabUdn);
			nextPageIntent.putExtra("pageNum", pageNum);
			nextPageIntent.putExtra("album", mDidlTrack.getAlbum());
			nextPageIntent.putExtra("artist", mDidlTrack.getCreator());
			nextPageIntent.putExtra("tittle", mDidlTrack.getTitle());
			nextPageIntent.putExtra("albumArtUri", mDidlTrack.getAlbumArtUri());

			myCon.startActivity(nextPageIntent);
			((Activity)myCon).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
		
		private void startPlayListNextPage(String playListID, LocalMusicTrack mDidlTrack) {
			Intent playListNextPageIntent = new Intent(myCon, PlayListNextPage.class);
			playListNextPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			playListNextPageIntent.putExtra("PlayListID", playListID);
			playListNextPageIntent.putExtra("IsMyPlayList", mDidlTrack.getIsMyPlayList());
			playListNextPageIntent.putExtra("PlayListName", mDidlTrack.getPlayListName());
			playListNextPageIntent.putExtra("PlayListOldID", mDidlTrack.getPlayListOldID());
			playListNextPageIntent.putExtra("TabUdn", TabUdn);
			myCon.startActivity(playListNextPageIntent);
			((Activity)myCon).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}

		/**
		 * The search list mixes three sections, told apart by getSearchHeader. Songs are shifted
		 * into the songs' own numbering before playing: with an offset of 5, position 7 becomes 2.
		 * Any other header does nothing.
		 */
		private void searchPageImpl(int position) {
			LocalMusicTrack mDidlTrack = mGridAdapter.getListData().get(position);
			if (mDidlTrack.getSearchHeader().equals("Albums")) {
				startNextPage(mDidlTrack.getAlbum(), 0, mDidlTrack);
			} else if (mDidlTrack.getSearchHeader().equals("Artists")) {
				startNextPage(mDidlTrack.getCreator(), 1, mDidlTrack);
			} else if (mDidlTrack.getSearchHeader().equals("Songs")) {
				itemClickImpl( position - searchAllOfSongsOffset);
			}
		}
		
		/**
		 * In edit mode only editable items on page 2 react, by sending 2102 with the position.
		 * Otherwise the page decides which value to use, and filter wins over playlist ID, which
		 * wins over genre name.
		 */
		private void noItemClickImpl(int position) {
			LocalMusicTrack mDidlTrack = mGridAdapter.getListData().get(position);
			String filter = null;
			String playListID = null;
			String stationGenreName = null;
			if (mGridAdapter.getListState() == MusicListGridViewAdapter.LIST_STATE_EDIT_ON) {
				switch (pageNum) {
				case 2:
					if (mDidlTrack.getIsEditAble()) {
						sendMSG(2102, position, 0, null);
					}
					break;
				default:
					break;
				}
				return;
			} else {
				switch (pageNum) {
				case 1:
					filter = mDidlTrack.getCreator();
					break;
				case 0:
					filter = mDidlTrack.getAlbum();
					break;
				case 2:
					playListID = mDidlTrack.getPlayListID();
					break;
				case 7:
				case 8:
					stationGenreName = mDidlTrack.getTitle();
					break;
				default:
					break;
				}
				if (filter != null) {
					startNextPage(filter, pageNum, mDidlTrack);
				} else if(playListID != null){
					startPlayListNextPage(playListID, mDidlTrack);
				} else if (stationGenreName != null){
					startShoutCastNextPage(stationGenreName);
				} else {
					if (mDidlTrack.getIsAddBtn()) {
						addNewPlayListImpl();
					} else {
						Toast.makeText(myCon, " error filter !!! ", Toast.LENGTH_SHORT).show();
					}
				}	
			}
		}
		
		/**
		 * An add-button item opens the all-page for its playlist. Other tracks send 2401, plus
		 * 1202 on page 2, while in edit mode; outside edit mode they broadcast
		 * BRO_TRACK_CLICK_IMPL with the stored list context.
		 */
		private void itemClickImpl(int position) {
			ArrayList<LocalMusicTrack> mArrayList = mGridAdapter.getListData();
			if (mArrayList != null && mArrayList.size() >= position + 1 && mArrayList.get(position).getIsAddBtn()) {
				LocalMusicTrack mDidlTrack = mArrayList.get(position);
				startAllPage(mDidlTrack.getPlayListID());
			} else {
				// 当处于删除模式时,点击列表项不会马上跳转
				if (mGridAdapter.getListState() == MusicListGridViewAdapter.LIST_STATE_EDIT_ON) {
					// 项编辑模式
					sendMSG(2401, position, 0, null);
					if (pageNum == 2) {
						sendMSG(1202, position, 0, null);
					}
					return;
				}
				if (pageNum == 3) {
					listClickPageNum = 3;			
				}
				
				// Page 4 broadcasts BRO_SHUT_DOWN_QUEUE_PAGE and sends 705 before the track click
				// broadcast goes out.
				if (pageNum == 4) {
					sendBRO("BRO_SHUT_DOWN_QUEUE_PAGE");
					
					sendMSG(705);
				}
				
				Intent mIntent = new Intent();
				
				NowPlayingListInfo mNowPlayingListInfo = new NowPlayingListInfo();
				mNowPlayingListInfo.TabUdn = TabUdn;
				mNowPlayingListInfo.listClickFilter = listClickFilter;
				mNowPlayingListInfo.listClickPageNum =  listClickPageNum;
				mNowPlayingListInfo.listClickPlayListID = listClickPlayListID;
				mNowPlayingListInfo.listClickPlayListOldID = listClickPlayListOldID;
				mNowPlayingListInfo.listClickIsMyPlayList = listClickIsMyPlayList;
				// With reversal the index counts from the end: in a list of 10, position 2 is sent
				// as 7.
				mNowPlayingListInfo.listClickItemPosition = listClickReversed ? mArrayList.size() - 1 - position : position;
				
				
	            mIntent.putExtra("nowPlayingListInfo", mNowPlayingListInfo);
				mIntent.setAction("BRO_TRACK_CLICK_IMPL");
	            myCon.sendBroadcast(mIntent);
			}
		}
		
		/**
		 * Returns true when MainActivity.UPNP_PROCESSOR has a current DMR. Otherwise it opens
		 * ChooseDevicePage with pageNum 0 and returns false.
		 */
		private boolean checkHasChoose() {
			
			if (MainActivity.UPNP_PROCESSOR.getCurrentDMR() == null) {
				// 给用户提示，据无当前的DMR，跳转到选择器
				Intent intent = new Intent(myCon, ChooseDevicePage.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("pageNum", 0);
				myCon.startActivity(intent);
				((Activity)myCon).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				return false;
			} else {
				return true;
			}
		}
	}
}
