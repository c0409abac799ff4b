/*
 * Drives a four-tab music browser made of three parts: a row of tab labels inside a horizontal
 * scroll view, a ViewPager that shows the list pages, and an indicator image that slides under the
 * selected tab. The constructor runs a fixed setup order: tab width from the screen width, the
 * indicator's start offset, the adapter and page listener, page content for the current server
 * type, then tab widths and click handlers. The adapter and this class share one page list, so
 * refilling that list in setViewPager and notifying the adapter swaps the pages. Tab clicks go
 * through setPage to the ViewPager. Its page-change listener then moves the indicator, scrolls the
 * tab row and reports the page index to the list assembly.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.g_2;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.util.ArrayList;
import java.util.List;

public class MusicListViewPagerManager {

    private final String TAG = MusicListViewPagerManager.class.getSimpleName();

    private Context myCon;
    private Handler mHandler;

    private LinearLayout music_list_tab_group;
    private TextView music_list_tab_btn0;
    private TextView music_list_tab_btn1;
    private TextView music_list_tab_btn2;
    private TextView music_list_tab_btn3;
    private ViewPager vPager;
    private MusicListAssembly musicListAssembly;

    /**
     * Width of each tab label, one third of the screen width, so three tabs fit on screen and the
     * fourth is reached by scrolling. It is also the step between indicator positions.
     */
    private int scrollViewBtnWidth = 0;
    /**
     * May be null; every scroll in onPageSelected checks it first.
     */
    private HorizontalScrollView horizontalScrollView;


    private ImageView page_anim;
    private List<View> listViews = new ArrayList<View>();// Tab页面列表
    private int mPageriOffset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度

    private MyOnPageChangeListener myOnPageChangeListener;
    private MyPagerAdapter myPagerAdapter = null;

    public MusicListViewPagerManager(Context context, Handler mHandler,
                                     ViewPager vPager,
                                     ImageView page_anim,
                                     MusicListAssembly musicListAssembly,
                                     HorizontalScrollView horizontalScrollView, LinearLayout music_list_tab_group) {
        this.myCon = context;
        this.mHandler = mHandler;

        this.vPager = vPager;
        this.page_anim = page_anim;

        this.musicListAssembly = musicListAssembly;

        this.horizontalScrollView = horizontalScrollView;

        this.music_list_tab_group = music_list_tab_group;
        music_list_tab_btn0 = (TextView) music_list_tab_group.findViewById(R.id.music_list_tab_btn0);
        music_list_tab_btn1 = (TextView) music_list_tab_group.findViewById(R.id.music_list_tab_btn1);
        music_list_tab_btn2 = (TextView) music_list_tab_group.findViewById(R.id.music_list_tab_btn2);
        music_list_tab_btn3 = (TextView) music_list_tab_group.findViewById(R.id.music_list_tab_btn3);


        init();

    }

    /**
     * The order matters. initTabInvView needs scrollViewBtnWidth, and the page listener's field
     * initializers read mPageriOffset and scrollViewBtnWidth when InitViewPager creates it.
     * setViewPager then uses the adapter and listener that InitViewPager builds.
     */
    private void init() {
        initScrollViewOffset();
        initTabInvView();
        InitViewPager();

        setViewPager();

        initBtn();
    }

    private void initBtn() {

        // Each of the four tabs gets the same width, including any that setViewPager hides.
        float viewWidth = getScrollViewBtnWidth();
        music_list_tab_btn0.getLayoutParams().width = (int) viewWidth;
        music_list_tab_btn1.getLayoutParams().width = (int) viewWidth;
        music_list_tab_btn2.getLayoutParams().width = (int) viewWidth;
        music_list_tab_btn3.getLayoutParams().width = (int) viewWidth;

        // Each listener carries its tab's page index. Clicks go through setPage, which clamps the
        // index to the pages that exist.
        music_list_tab_btn0.setOnClickListener(new ViewPageTabOnClickListener(0));
        music_list_tab_btn1.setOnClickListener(new ViewPageTabOnClickListener(1));
        music_list_tab_btn2.setOnClickListener(new ViewPageTabOnClickListener(2));
        music_list_tab_btn3.setOnClickListener(new ViewPageTabOnClickListener(3));

    }

    private void initScrollViewOffset() {
        // Example: a 1080-pixel-wide screen gives 360 per tab; the int cast truncates any
        // fraction.
        scrollViewBtnWidth = (int) ((float) g_2.screenWidthPixels / 3);
    }

    public int getScrollViewBtnWidth() {
        return scrollViewBtnWidth;
    }

    private void initTabInvView() {

        // Reads the width from the indicator's layout params, not from a measured size.
        bmpW = page_anim.getLayoutParams().width;

        // Left offset that centres the indicator under the first tab, rounding half up. With a 360
        // tab and a 100 indicator, (360 - 100 + 1) / 2 = 130.
        mPageriOffset = (scrollViewBtnWidth - bmpW + 1) / 2;
        Animation animation = new TranslateAnimation(0, mPageriOffset, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        // Zero duration with fillAfter places the indicator under the first tab at once, with no
        // visible slide.
        animation.setDuration(0);
        page_anim.startAnimation(animation);
        page_anim.setVisibility(View.VISIBLE);
    }

    private void InitViewPager() {
        // The adapter is handed this same list object, so after notifyDataSetChanged the ViewPager
        // shows whatever listViews holds.
        listViews.clear();

        myPagerAdapter = null;
        myPagerAdapter = new MyPagerAdapter(myCon, listViews);
        // Created only after mPageriOffset and scrollViewBtnWidth are set, because its position
        // fields are computed from them when it is constructed.
        myOnPageChangeListener = new MyOnPageChangeListener();

        myPagerAdapter.notifyDataSetChanged();

        vPager.setAdapter(myPagerAdapter);
        vPager.setOnPageChangeListener(myOnPageChangeListener);
    }

    public void setViewPager() {

        // Cleared first so a repeated call replaces the pages instead of appending to them. For an
        // "Online Music" server, or any type not matched below, the list stays empty and the pager
        // shows no pages.
        listViews.clear();

        if (UPNPPlayerServer.getServerType().equals("MediaServer")) {

            listViews.addAll(musicListAssembly.getListViews());

            music_list_tab_btn0.setText(myCon.getResources().getString(R.string.musiclist_albums));
            music_list_tab_btn1.setText(myCon.getResources().getString(R.string.musiclist_artists));
            music_list_tab_btn2.setText("Playlists");
            music_list_tab_btn3.setText(myCon.getResources().getString(R.string.musiclist_songs));

            music_list_tab_btn0.setVisibility(View.VISIBLE);
            music_list_tab_btn1.setVisibility(View.VISIBLE);
            // The Playlists tab is shown only when the assembly supplies at least four pages. With
            // three pages, tabs 0, 1 and 3 stay visible, and a click on tab 3 selects page 2
            // through the clamp in setPage.
            if (listViews.size() < 4) {
                music_list_tab_btn2.setVisibility(View.GONE);
            } else {
                music_list_tab_btn2.setVisibility(View.VISIBLE);
            }
            music_list_tab_btn3.setVisibility(View.VISIBLE);

        } else if (UPNPPlayerServer.getServerType().equals("Internet Radio")) {

            listViews.addAll(musicListAssembly.getListViews());
            // Internet radio gets a single tab; the other three labels are blanked and hidden.
            music_list_tab_btn0.setText("Genre List");
            music_list_tab_btn1.setText("");
            music_list_tab_btn2.setText("");
            music_list_tab_btn3.setText("");

            music_list_tab_btn0.setVisibility(View.VISIBLE);
            music_list_tab_btn1.setVisibility(View.GONE);
            music_list_tab_btn2.setVisibility(View.GONE);
            music_list_tab_btn3.setVisibility(View.GONE);

        } else if (UPNPPlayerServer.getServerType().equals("Online Music")) {


        }

        // Makes the ViewPager re-query the adapter after the list change; getItemPosition then
        // makes it rebuild every page.
        myPagerAdapter.notifyDataSetChanged();

        // Passes the page count so the listener recomputes its indicator and scroll positions.
        myOnPageChangeListener.setListNum(listViews.size());

    }


    /**
     * Serves views straight from the shared list. Each page's view is also its key object, which
     * isViewFromObject matches by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;
        public Context myCon;

        public MyPagerAdapter(Context context, List<View> mListViews) {

            this.mListViews = mListViews;
            this.myCon = context;

        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Called when a page leaves the pager's retained range or is rebuilt; its view is
            // taken out of the pager.
            mLog.wtf(TAG, "MyPagerAdapter destroyItem position : " + position);
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Adds the view at child index 0; the pager tells pages apart by the returned key, not
            // by child order.
            if (position < mListViews.size()) {

                ((ViewPager) container).addView(mListViews.get(position), 0);

            }
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as gone makes the ViewPager destroy and re-instantiate all
            // pages on each notifyDataSetChanged, which is how a refilled listViews takes effect.
            return PagerAdapter.POSITION_NONE;
        }

    }

    /**
     * Slides the indicator from the old tab's x offset to the new one and scrolls the tab row so
     * the chosen tab is in view. Between calls, currIndex holds the previously selected page.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        /**
         * Indicator x offsets for pages 1 to 3 are mPageriOffset plus one tab width per step; page
         * 0 uses mPageriOffset itself. With a 360 tab and a 130 offset they come to 490, 850 and
         * 1210.
         */
        int one = mPageriOffset + scrollViewBtnWidth;// 页卡1 -> 页卡2偏移量
        int two = mPageriOffset + scrollViewBtnWidth * 2;// 页卡1 -> 页卡3偏移量
        int three = mPageriOffset + scrollViewBtnWidth * 3;
        /**
         * Scroll x that centres tab 1: its left edge at one tab width, minus half of the remaining
         * screen width. With a 1080 screen and 360 tabs this is 360 - 360 = 0, and scrollViewTwo
         * is 360, which centres tab 2.
         */
        int scrollViewOne = scrollViewBtnWidth - (g_2.screenWidthPixels - scrollViewBtnWidth) / 2;
        int scrollViewTwo = scrollViewOne + scrollViewBtnWidth;
        /**
         * Four tab widths lies past the end of the row, and smoothScrollTo clamps to the furthest
         * scroll position, so the last tab ends up at the right edge.
         */
        int scrollViewThree = scrollViewBtnWidth * 4;
        /**
         * Page count. Only 3 and 4 change the positions in init; any other count leaves the last
         * values in place.
         */
        int list_num = 4;

        public MyOnPageChangeListener() {

            mLog.w(TAG, one + " " + two + " " + three + " " + bmpW + " " + mPageriOffset);

        }

        public void setListNum(int listNum) {

            list_num = listNum;
            // Resolves to this listener's own init, not the outer class's, and recomputes the
            // positions from the current outer fields.
            init();

        }

        private void init() {

            if (list_num == 4) {

                one = mPageriOffset + scrollViewBtnWidth;// 页卡1 -> 页卡2偏移量
                two = mPageriOffset + scrollViewBtnWidth * 2;// 页卡1 -> 页卡3偏移量
                three = mPageriOffset + scrollViewBtnWidth * 3;
                scrollViewOne = scrollViewBtnWidth - (g_2.screenWidthPixels - scrollViewBtnWidth) / 2;
                scrollViewTwo = scrollViewOne + scrollViewBtnWidth;
                scrollViewThree = scrollViewBtnWidth * 4;

            } else if (list_num == 3) {

                // With three pages, three and scrollViewThree are left as they were, since page 3
                // cannot be selected.
                one = mPageriOffset + scrollViewBtnWidth;// 页卡1 -> 页卡2偏移量
                two = mPageriOffset + scrollViewBtnWidth * 2;// 页卡1 -> 页卡3偏移量
                scrollViewOne = scrollViewBtnWidth - (g_2.screenWidthPixels - scrollViewBtnWidth) / 2;
                scrollViewTwo = scrollViewOne + scrollViewBtnWidth;

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Stays null when the selected page equals currIndex or lies outside 0 to 3, so the
            // indicator does not move.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, mPageriOffset, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, mPageriOffset, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(three, mPageriOffset, 0, 0);
                    }

                    if (horizontalScrollView != null) {
                        // Page 0 scrolls the tab row fully back to the left.
                        horizontalScrollView.smoothScrollTo(0, 0);
                    }

                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(mPageriOffset, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(three, one, 0, 0);
                    }

                    if (horizontalScrollView != null) {
                        horizontalScrollView.smoothScrollTo(scrollViewOne, 0);
                    }

                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(mPageriOffset, two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(three, two, 0, 0);
                    }

                    if (horizontalScrollView != null) {
                        horizontalScrollView.smoothScrollTo(scrollViewTwo, 0);
                    }

                    break;

                case 3:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(mPageriOffset, three, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(one, three, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, three, 0, 0);
                    }

                    if (horizontalScrollView != null) {
                        horizontalScrollView.smoothScrollTo(scrollViewThree, 0);
                    }

                    break;

            }

            // Becomes the start point for the next selection's slide; getPage also reports it.
            currIndex = position;
            if (animation != null) {
                animation.setFillAfter(true);// True:图片停在动画结束位置
                // The slide lasts 200 ms and starts from the previous page's offset.
                animation.setDuration(200);
                page_anim.startAnimation(animation);
                page_anim.setVisibility(View.VISIBLE);
            }

            // Reports the selected index to the list assembly on every selection, including a
            // reselection of the same page.
            musicListAssembly.setCurrentListPos(currIndex);
        }

    }

    private class ViewPageTabOnClickListener implements View.OnClickListener {

        private int index = 0;

        public ViewPageTabOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {

            setPage(index);

        }

    }

    public int getPage() {
        return currIndex;
    }

    public void setPage(int index) {
        // Clamps to the last page the assembly provides; with two pages, a click on tab 3 selects
        // page 1. An empty page list gives -1.
        if (index + 1 > musicListAssembly.getListViews().size()) {
            index = musicListAssembly.getListViews().size() - 1;
        }

        vPager.setCurrentItem(index);
    }

    /**
     * Sends a message that carries only the what code; does nothing when no handler was supplied.
     */
    private void sendMSG(int what) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Clearing the shared list also empties the adapter's view of it. The assembly and context
     * references are dropped, so setPage and setViewPager must not be called afterwards.
     */
    public void close() {
        listViews.clear();

        musicListAssembly = null;
        myCon = null;
    }

}
