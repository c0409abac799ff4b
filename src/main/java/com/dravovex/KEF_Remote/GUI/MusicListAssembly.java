/*
 * Builds and drives the browsing pages for a media-server or internet-radio source and loads their
 * data in the background. Depending on UPNPPlayerServer.getServerType(), resetList fills two
 * parallel lists, one of page controllers and one of their layouts, so an index in either means
 * the same page. Selecting a page maps the view-pager position to a page number, clears the pages
 * and queues one shared loader on a single background thread; that loader fills musicTrackList and
 * then posts message 201 to the handler. refleshList hands the filled list to the page at the
 * current position, and playlist add and delete go straight to PlayListDBHelper using rows picked
 * from that same list.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.dravovex.KEF_Remote.DataBase.MusicListDBHelper;
import com.dravovex.KEF_Remote.DataBase.MusicListDBLoader;
import com.dravovex.KEF_Remote.DataBase.PlayListDBHelper;
import com.dravovex.KEF_Remote.DataBase.ShoutCastDBHelper;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.NowPlayingListInfo;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;
import com.dravovex.KEF_Remote.System.mLog;
import com.dravovex.KEF_Remote.UPNPServer.UPNPPlayerServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicListAssembly {

    private final String TAG =  MusicListAssembly.class.getSimpleName();

    private Context myCon;
    private Handler mHandler;
    private LayoutInflater mInflater;

    /**
     * Active page controllers in view-pager order; rebuilt by resetList and indexed by
     * currentListPosition.
     */
    private List<MusicListViewAssembly> mAssemblyList;
	/**
	 * Layouts of the pages in mAssemblyList, kept in the same order so position i in one list
	 * matches position i in the other.
	 */
	private List<View> mListViews;
	private MusicListViewAssembly albumList,
            artistList,
            playlistList,
            allList,
            genreLists;
	/**
	 * Page number as the page controllers use it (0 album, 1 artist, 2 playlist, 3 all tracks, 8
	 * radio genres); currentListPosition is the matching index into mAssemblyList, and
	 * setCurrentPage sets both together.
	 */
	private int currentPage = 0;
	private int currentListPosition = 0;

    /**
     * Shared result list: the DB loader is built around it, the radio loader refills it, and
     * refleshList, addList and delList read it by position, so positions only match the most
     * recent load.
     */
    private ArrayList<LocalMusicTrack> musicTrackList;
    private ImageLoader mImageLoader;
    private MusicListDBLoader musicListDBLoader;
    private Runnable runnable;
    private AddDialog addDialog;
    /**
     * One worker thread, so a reload queued while another is running waits for it, and two loads
     * never fill musicTrackList at the same time.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Value handed to ImageLoader, 1024 * 64 = 65536.
     */
    private int MAX_ICON_SIZE = 1024 * 64;
	private String TabUdn;
	/**
	 * Read by resetList and by both position/page mappings; a change shows in the page layout only
	 * after the next resetList.
	 */
	private boolean needPlayList;

	@SuppressWarnings("deprecation")
	public MusicListAssembly(Context myCon,
							 Handler mHandler,
							 String TabUdn,
							 LayoutInflater mInflater){
		this.mAssemblyList = new ArrayList<MusicListViewAssembly>();
		this.mListViews = new ArrayList<View>();
		this.musicTrackList = new ArrayList<LocalMusicTrack>();
		// Starts false, so the resetList run from init builds the media-server pages without the
		// playlist page.
		this.needPlayList = false;
		this.myCon = myCon;
		this.mHandler = mHandler;
		this.TabUdn = TabUdn;
		this.mInflater = mInflater;
		init();
	}

	private void init(){

		// The image loader and add dialog must exist before initMusicList, which hands both to
		// every page controller.
		mImageLoader = new ImageLoader(this.myCon, MAX_ICON_SIZE);
		addDialog = new AddDialog(this.myCon,this.mHandler);

        // The loader gets the same musicTrackList instance that loadMusicListDataBase inspects and
        // refleshList passes on to the pages.
        musicListDBLoader = new MusicListDBLoader(myCon, musicTrackList);

		initMusicList();
		initRadioList();
		// resetList reads the page controllers built just above, so it has to come after them.
		resetList();
		initPlayList();
		// Run on singleThreadExecutor by setListData; it picks the loader from the server type
		// current when it runs, not when it was created.
		runnable = new Runnable() {
            @Override
            public void run() {
                // Message 201 goes out after whichever branch runs, including the empty Online
                // Music one, so the handler is told the load finished even when nothing was
                // loaded.
                if(UPNPPlayerServer.getServerType().equals("MediaServer")){
                    loadMusicListDataBase();
                }
                else if (UPNPPlayerServer.getServerType().equals("Internet Radio")){
                    loadShoutCastDataBase();
                }
                else if (UPNPPlayerServer.getServerType().equals("Online Music")){
                }
                // notify the handler that loading has finished
                sendMSG(201);
            }
        };
	}

    private void initPlayList(){
        // Opens the playlist database for the current tab, calls its initPlayList and closes it
        // again; setTabUdn reruns this when the tab changes.
        PlayListDBHelper playListDBHelper = new PlayListDBHelper(this.myCon, this.TabUdn);
        playListDBHelper.initPlayList();
        playListDBHelper.close();
    }

	private void initMusicList(){
		// The number given to each controller is its page number, the same value kept in
		// currentPage and switched on by getCursor and the grid adapter.
		this.albumList = new MusicListViewAssembly(
				this.myCon,
				0, // album page
				this.mHandler,
				mImageLoader,
				this.TabUdn,
                this.addDialog,
                mInflater
				);
		this.artistList = new MusicListViewAssembly(
				this.myCon,
				1, // artist page
				this.mHandler,
				this.mImageLoader,
				this.TabUdn,
                this.addDialog,
                mInflater
				);
		this.playlistList = new MusicListViewAssembly(
				this.myCon,
				2, // playlist page
				this.mHandler,
				this.mImageLoader,
				this.TabUdn,
                this.addDialog,
                mInflater
				);
		this.allList = new MusicListViewAssembly(
				this.myCon,
				3, // all tracks page
				this.mHandler,
				this.mImageLoader,
				this.TabUdn,
                this.addDialog,
                mInflater
				);
		// The playlist page starts without section headers or letter index; loadMusicListDataBase
		// turns headers on when its loaded rows call for them.
		this.playlistList.setEnableHeader(false);
		this.playlistList.setEnableLetter(false);
	}

	private void initRadioList(){
		// The radio page gets no tab id and no add dialog, and setTabUdn does not update it.
		this.genreLists = new MusicListViewAssembly(
				this.myCon,
				8, // radio genre page
				this.mHandler,
				this.mImageLoader,
				null,
                null,
                mInflater
                );
		this.genreLists.setEnableHeader(true);
		this.genreLists.setEnableLetter(true);
	}

	public void setNeedPlayList(boolean needPlayList){
    	this.needPlayList = needPlayList;
	}

	public void resetList(){
		clear();
        // For MediaServer with needPlayList false the order is album, artist, all tracks, so all
        // tracks sits at position 2; with it true the playlist page takes position 2 and all
        // tracks moves to 3.
        if(UPNPPlayerServer.getServerType().equals("MediaServer")){
    		this.mAssemblyList.clear();
    		this.mAssemblyList.add(albumList);
    		this.mAssemblyList.add(artistList);
    		if(this.needPlayList){
    			this.mAssemblyList.add(playlistList);
    		}
    		this.mAssemblyList.add(allList);
    		
    		this.mListViews.clear();
    		this.mListViews.add(albumList.getListLayout());
    		this.mListViews.add(artistList.getListLayout());
    		if(this.needPlayList){
    			this.mListViews.add(playlistList.getListLayout());
    		}
    		this.mListViews.add(allList.getListLayout());
        }
        else if(UPNPPlayerServer.getServerType().equals("Internet Radio")){
        	// Internet Radio shows a single genre page, at position 0.
        	this.mAssemblyList.clear();
    		this.mAssemblyList.add(genreLists);

    		this.mListViews.clear();
    		this.mListViews.add(genreLists.getListLayout());
        }
        else if(UPNPPlayerServer.getServerType().equals("Online Music")){
        }
	}

	public void setTabUdn(String TabUdn){
		// Clears the pages first so no rows from the previous tab stay visible before the next
		// load.
		clear();
		this.TabUdn = TabUdn;
		albumList.setTabUdn(this.TabUdn);
		artistList.setTabUdn(this.TabUdn);
		playlistList.setTabUdn(this.TabUdn);
		allList.setTabUdn(this.TabUdn);
		initPlayList();
	}

	public List<View> getListViews() {
		return mListViews;
	}

	public void setCurrentListPos(int pos) {
		// pos is a view-pager position; it becomes a page number here, and setCurrentPage maps
		// that back to the list index.
		this.setCurrentPage(listPosToCurrentPage(pos));
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		this.currentPage = page;
		// Both values are set before the reload is queued, since the runnable reads currentPage
		// and refleshList reads currentListPosition.
		this.currentListPosition = currentPageToListPos(page);
		this.setListData();
	}
	
	public void reloadCurrentPage(){
        this.setListData();
	}

	private void setListData() {
		// Empties the visible pages at once; new data exists only after the background load has
		// run and sent 201.
		clear();
        singleThreadExecutor.execute(runnable);
	}

	public void clear(){
        // Walks only the active pages in mAssemblyList, so a page left out by resetList is not
        // cleared.
        for(MusicListViewAssembly assembly: mAssemblyList){
            if(assembly != null){
                assembly.clear();
            }
        }
	}

    private void loadShoutCastDataBase(){
        // Refilled in place rather than replaced, so every holder of this instance sees the new
        // rows.
        if(musicTrackList != null) this.musicTrackList.clear();
        else musicTrackList = new ArrayList<>();

        mLog.wtf(TAG,"loadShoutCastDataBase");
        ArrayList<ShoutCastTrack> RadioGenrePageList = new ArrayList<>();
        ArrayList<ShoutCastTrack> RadioGenreListPageList = new ArrayList<>();
        ShoutCastDBHelper shoutCastDBHelper = new ShoutCastDBHelper(this.myCon);
        // Page 7 yields the parent genres and page 8 the child genres; the children are read only
        // when at least one parent was found.
        Cursor mCursor = getShoutCastCursor(7,shoutCastDBHelper);
        if(mCursor!=null && mCursor.getCount()!=0){
            mCursor.moveToFirst();
            do{
                RadioGenrePageList.add(getShoutCastTrackItemFromCursor(mCursor));
            }while(mCursor.moveToNext());
            mCursor.close();
            Cursor mCursor1 = getShoutCastCursor(8,shoutCastDBHelper);
            if(mCursor1!=null && mCursor1.getCount()!=0){
                mCursor1.moveToFirst();
                do{
                    RadioGenreListPageList.add(getShoutCastTrackItemFromCursor(mCursor1));
                }while(mCursor1.moveToNext());
            }
            else{
                mLog.wtf(TAG,"loadShoutCastDataBase Cursor RadioGenreListPage null");
            }
            if(mCursor1!=null) mCursor1.close();
        }
        else{
            mLog.wtf(TAG,"loadShoutCastDataBase Cursor RadioGenrePage null");
        }
        shoutCastDBHelper.close();

        // attach each child genre to its parent genre's header
        for(ShoutCastTrack mGenreParent : RadioGenrePageList) {
            String header = mGenreParent.getGenreName();
            String headerID = mGenreParent.getGenreID();
            for(ShoutCastTrack mGenreChild : RadioGenreListPageList){
                if(mGenreChild.getGenreParentID().equals(headerID)){
                    mGenreChild.setGenreHeader(header);
                    // musicTrackList is typed LocalMusicTrack, so ShoutCastTrack is a subtype of
                    // it; the grid adapter tells the two apart with instanceof on page 8.
                    this.musicTrackList.add(mGenreChild);
                }
            }
        }
        RadioGenrePageList.clear();
        RadioGenreListPageList.clear();
    }

    private Cursor getShoutCastCursor(int pageNum,ShoutCastDBHelper ShoutCastDBHelper){
        Cursor mCursor = null;

        switch(pageNum){
            case 7:
                mCursor = ShoutCastDBHelper.getGenreItem();
                break;
            case 8:
                mCursor = ShoutCastDBHelper.getGenreItemByAll();
                break;
            default:mCursor = null;break;
        }

        return mCursor;
    }

    private ShoutCastTrack getShoutCastTrackItemFromCursor(Cursor cursor) {
        int cursorCount = cursor.getColumnCount();
        String columnName[] = cursor.getColumnNames();
        ShoutCastTrack shoutCastTrack = new ShoutCastTrack();
        // Starts at column 1, so column 0 is never copied; every other column is stored under its
        // column name as a string.
        for(int i = 1; i < cursorCount; i++)
            shoutCastTrack.set(columnName[i], cursor.getString(i));
        return shoutCastTrack;
    }

    private void loadMusicListDataBase(){
        NowPlayingListInfo nowPlayingListInfo = new NowPlayingListInfo();
        // Asks the loader for the current tab and page; the loader fills musicTrackList, which the
        // playlist check below then reads.
        nowPlayingListInfo.setData(this.TabUdn,null,this.currentPage,null,null,"1",0);
        musicListDBLoader.getCurrentPageList(nowPlayingListInfo);
        // On the playlist page, headers are turned on if any loaded track reports
        // getIsMyPlayList() equal to "0"; an empty list leaves them off.
        if(this.currentPage == 2){
            boolean isMyPlaylist = false;
            for(LocalMusicTrack track : musicTrackList){
                if(track.getIsMyPlayList().equals("0")){
                    isMyPlaylist = true;
                }
            }
            if(isMyPlaylist)
                this.playlistList.setEnableHeader(true);
            else
                this.playlistList.setEnableHeader(false);
        }
    }

    public void refleshList(){
        boolean isItem = false;
        // Only the all-tracks page (3) is shown as single tracks; every other page gets isItem
        // false.
        if(this.currentPage == 3){
            isItem = true;
        }
        // currentListPosition has to be a valid index into mAssemblyList, or get throws.
        MusicListViewAssembly assembly = mAssemblyList.get(currentListPosition);
        if(assembly!=null){
            assembly.setListData(musicTrackList,isItem);
        }
    }

    public void addList(String playListName, int pos){
    	MusicListViewAssembly assembly = mAssemblyList.get(currentListPosition);
    	if(assembly!=null){
            // pos indexes musicTrackList from the latest load; on page 3 that one track is
            // inserted, on pages 0 and 1 every track of its album or artist is added, and other
            // pages add nothing.
            LocalMusicTrack track = musicTrackList.get(pos);
            if(this.currentPage == 3){
            	PlayListDBHelper playListDBHelper = new PlayListDBHelper(this.myCon, this.TabUdn);
                playListDBHelper.insertPlayListTrackItem(playListName,track);
                playListDBHelper.close();
            }
            else if(this.currentPage == 0){
            	addManyTracksImpl(track.getAlbum(),playListName);
            }
            else if(this.currentPage == 1){
            	addManyTracksImpl(track.getCreator(), playListName);
            }
    	}
    }

    private void addManyTracksImpl(String displayOption,String playListName){
    	MusicListDBHelper musicListDBHelper = new MusicListDBHelper(this.myCon, this.TabUdn);
    	ArrayList<LocalMusicTrack> aLocalMusicTrackList = new ArrayList<LocalMusicTrack>();

    	// getCursor switches on currentPage, so displayOption is read as an album name on page 0
    	// and as an artist on page 1.
    	Cursor mCursor = getCursor(this.currentPage,musicListDBHelper,this.TabUdn,displayOption);
    	if(mCursor!=null && mCursor.getCount()!=0){
    		mCursor.moveToFirst();
    		do{
    			aLocalMusicTrackList.add(getMusicTrackItemFromCursor(mCursor));
    		}while(mCursor.moveToNext());
    	}
    	else{
    		// With no rows found, the insert below still runs with an empty list.
    		mLog.wtf(TAG,"loadMusicListDataBase Cursor null");
    	}
    	musicListDBHelper.close();
    	PlayListDBHelper playListDBHelper = new PlayListDBHelper(this.myCon, this.TabUdn);
    	playListDBHelper.insertPlayListTrackItems(playListName, aLocalMusicTrackList);
    	playListDBHelper.close();
    }

    public void delList(int pos){
    	MusicListViewAssembly assembly = mAssemblyList.get(currentListPosition);
    	if(assembly!=null){
    		LocalMusicTrack track = musicTrackList.get(pos);
    		PlayListDBHelper playListDBHelper = new PlayListDBHelper(this.myCon, this.TabUdn);
    		// A page showing single tracks deletes only this track; otherwise the row stands for a
    		// playlist, which is removed whole by its id.
    		if(assembly.isItem()){
    			playListDBHelper.deletePlayListTrackItem(track);
    		}else{
    			playListDBHelper.deletePlayList(track.getPlayListID());
    		}
    		playListDBHelper.close();
    	}
    }

    private LocalMusicTrack getMusicTrackItemFromCursor(Cursor cursor) {
		int cursorCount = cursor.getColumnCount();
		String columnName[] = cursor.getColumnNames();
		LocalMusicTrack localMusicTrack = new LocalMusicTrack();
		for(int i = 1; i < cursorCount; i++)
		    localMusicTrack.set(columnName[i], cursor.getString(i));
		return localMusicTrack;
	}

	/**
	 * Pages 0 and 1 filter by displayOption, page 3 ignores it, and any other page returns null,
	 * which the caller treats as no rows.
	 */
	private Cursor getCursor(int pageNum,MusicListDBHelper MusicListDBHelper,String TabUdn,String displayOption){

		Cursor mCursor = null;

		switch(pageNum){
			case 0:
				mCursor = MusicListDBHelper.getAlbumMusicInfo(TabUdn,displayOption);
				break;
			case 1:
				mCursor = MusicListDBHelper.getArtistMusicInfo(TabUdn,displayOption);
				break;
			case 3:
				mCursor = MusicListDBHelper.getMusicDisplayInfo(TabUdn,0,null);
				break;
			default:mCursor = null;break;
		}

		return mCursor;
	}

    private void sendMSG(int mWhat){
        if(mHandler!=null){
            // Message.obtain reuses a pooled Message; after close the handler is null and nothing
            // is sent.
            Message msg = Message.obtain();
            msg.what = mWhat;
            mHandler.sendMessage(msg);
        }
    }

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Media server: positions 0, 1 and 3 map to the same page, and position 2 is the playlist page
	 * only when needPlayList is true, otherwise all tracks (page 3). Internet Radio: position 0
	 * gives page 8; any other position or server type gives 0.
	 */
	private int listPosToCurrentPage(int Pos){
		int page = 0;
        if(UPNPPlayerServer.getServerType().equals("MediaServer")){
	        switch(Pos){
		        case 0: page = 0;break;
		        case 1: page = 1;break;
		        case 2: page = (this.needPlayList)?2:3;break;
		        case 3: page = 3;break;
		        default: page = Pos;break;
	        }
        }
        else if(UPNPPlayerServer.getServerType().equals("Internet Radio")){
	        switch(Pos){
	            case 0: page = 8;break;
	        }
        }
        else if(UPNPPlayerServer.getServerType().equals("Online Music")){
        }
        return page;
    }

    /**
     * Inverse of listPosToCurrentPage: with needPlayList false, page 3 maps back to position 2;
     * radio pages 7 and 8 both map to position 0.
     */
    private int currentPageToListPos(int page){
		int position = 0;
        if(UPNPPlayerServer.getServerType().equals("MediaServer")){
	        switch(page){
		        case 0: position = 0;break;
		        case 1: position = 1;break;
		        case 2: position = 2;break;
		        case 3: position = (this.needPlayList)?3:2;break;
		        default: position = page;break;
	        }
        }
        else if(UPNPPlayerServer.getServerType().equals("Internet Radio")){
	        switch(page){
	        	case 7: position = 0;break;
	        	case 8: position = 0;break;
	        }
        }
        else if(UPNPPlayerServer.getServerType().equals("Online Music")){
        }
        return position;
    }

    public void close(){
        // Only the pages now in mAssemblyList are cleared and closed.
        for(MusicListViewAssembly assembly: mAssemblyList){
            if(assembly != null){
                assembly.clear();
                assembly.close();
            }
        }
        musicTrackList.clear();
        this.addDialog.destoryDialog();
        // With the handler gone, a load still running on the executor finishes without sending its
        // 201 message.
        this.myCon = null;
        this.mHandler = null;
        this.mInflater = null;
        if(mImageLoader != null){
        	mImageLoader.stop();
        }
    }
}
