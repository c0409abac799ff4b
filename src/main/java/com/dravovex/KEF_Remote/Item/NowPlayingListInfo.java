/*
 * Keeps the state of a now-playing list: the list entry the user clicked (tab, filter, page,
 * playlist IDs, position) and the current, previous and next tracks derived from it.
 * loadPlayingTrack does the main work: it moves currentPlayingPosition according to moveMode
 * through getNextOrPerPos, then works out the neighbouring positions. It maps each position to a
 * track with getTrack, which yields null for out-of-range positions. In shuffle mode positions
 * come from getRandomNum, which deals out a stored random permutation through randomList and
 * randomIndex, both kept across calls. The object can be written to a Parcel and rebuilt from one,
 * but the shuffle sequence is not included.
 */
package com.dravovex.KEF_Remote.Item;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravovex.KEF_Remote.System.mLog;

import java.util.ArrayList;
import java.util.Random;

public class NowPlayingListInfo implements Parcelable {

    /**
     * Tag passed to mLog.wtf in loadPlayingTrack.
     */
    private final String TAG = NowPlayingListInfo.class.getSimpleName();
	
	public String TabUdn;
	public String listClickFilter;
	public int listClickPageNum;
	public String listClickPlayListID;
	public String listClickPlayListOldID;
	public String listClickIsMyPlayList;
	public int listClickItemPosition = 0;//当前被点击的那首歌曲的position
	public int currentPlayingPosition = 0;//当前播放的歌曲的position
	private String curServerType = "";
	private boolean playlistNeedAddBtn = true;
	/**
	 * Shuffled permutation of positions 0..size-1 that getRandomNum deals out; when empty, the
	 * next shuffle lookup builds a new one. Emptied by clear() and by getRandomNum once every
	 * entry has been used.
	 */
	private ArrayList<Integer> randomList = new ArrayList<Integer>();
	/**
	 * Index of the next randomList entry to hand out; getRandomNum advances it and
	 * loadPlayingTrack steps it back.
	 */
	private int randomIndex = 0;
	
	/**
	 * Records the clicked entry only; currentPlayingPosition and the three tracks stay unchanged
	 * until loadPlayingTrack runs with moveMode 0.
	 */
	public void setData(String tabUdn, 
			String item_filter,
			int item_pageNum,
			String item_playlistid,
			String item_playlistoldid,
			String item_IsMyplaylist,
			int clickItemPosition)
	{
		TabUdn = tabUdn;
		listClickFilter = item_filter;
		listClickPageNum = item_pageNum;
		listClickPlayListID = item_playlistid;
		listClickPlayListOldID = item_playlistoldid;
		listClickIsMyPlayList = item_IsMyplaylist;
		listClickItemPosition = clickItemPosition;
	}
	
	/**
	 * 加载当前播放的歌曲
	 * @param allCurrentTrack
	 * @param isModeShuffle
	 * @param RepeatMode
	 * @param moveMode  0：不移动，当前播放歌曲是用户点击那一首，1：将playing position移动到下一首  -1:将playing position移动到上一首歌
	 */
	public void loadPlayingTrack(ArrayList<LocalMusicTrack> allCurrentTrack,
			boolean isModeShuffle,
			int RepeatMode,
			int moveMode) {
		 
		 //设置当前播放歌曲的playing position
		 if(moveMode == 0){
			 // The clicked position is taken as-is; if it lies outside the list, getTrack gives
			 // null for the current track.
			 setCurrentTrack(getTrack(allCurrentTrack, listClickItemPosition));
			 currentPlayingPosition = listClickItemPosition;
		 }else if(moveMode == 1){
			 // Moves on from the previous playing position; with RepeatMode 0 at the last entry
			 // this yields -1, so the current track becomes null. Example: size 5, position 4, no
			 // shuffle, RepeatMode 1 gives 0.
			 currentPlayingPosition = getNextOrPerPos(allCurrentTrack.size(),currentPlayingPosition, isModeShuffle,RepeatMode,moveMode);
			 setCurrentTrack(getTrack(allCurrentTrack, currentPlayingPosition));
		 }else if(moveMode == -1){
			 currentPlayingPosition = getNextOrPerPos(allCurrentTrack.size(),currentPlayingPosition, isModeShuffle,RepeatMode,moveMode);
			 setCurrentTrack(getTrack(allCurrentTrack, currentPlayingPosition));
		 }
		 
		 //设置上一首播放的歌曲和下一首播放的歌曲
		 int perPos = getNextOrPerPos(allCurrentTrack.size(),currentPlayingPosition, isModeShuffle,RepeatMode,-1);
		 // Neighbours are computed from the new position; in shuffle mode with three or more
		 // entries both calls ignore direction and each draws the next entry of the random
		 // sequence, so previous and next are simply the next two shuffled positions.
		 int nextPos = getNextOrPerPos(allCurrentTrack.size(),currentPlayingPosition, isModeShuffle,RepeatMode,1);
		 
		 // With three or more entries, each of the two lookups above advanced randomIndex by one;
		 // rewinding by two makes the next move return the position drawn for perPos, unless the
		 // sequence was used up and rebuilt. For shorter lists the index was not advanced, and the
		 // floor keeps it at 0.
		 if(isModeShuffle){
			 randomIndex = randomIndex -1;
			 randomIndex = randomIndex -1;
			 if(randomIndex < 0){
				 randomIndex = 0;
			 }
		 }
		
		 mLog.wtf(TAG,"size() "+allCurrentTrack.size()
				 + " currentPlayingPosition "+currentPlayingPosition
				 + " nextOrPer "+moveMode
				 + " perPos "+perPos+" nextPos "+nextPos
				 + " isModeShuffle "+isModeShuffle
				 + " RepeatMode "+RepeatMode);
		
		 // An out-of-range position, such as -1 for no neighbour, stores null.
		 setPreviousTrack(getTrack(allCurrentTrack, perPos));
		 setNextTrack(getTrack(allCurrentTrack, nextPos));
		 
		 
	 }
	 
	 /**
	  * 获取上一首或者下一首位置
	  * @param size -当前歌曲列表总个数
	  * @param currentPos -当前播放的歌曲位置
	  * @param isModeShuffle -是否是随机播放
	  * @param RepeatMode -0:不循环 1：全部循环  2：单曲循环
	  * @param pos -移动的方向，0就不移动，1是下一首 -1是上一首
	  * @return 上一首或者下一首 位置。如果没有下一首或者上一首，则返回-1
	  */
	 private int getNextOrPerPos(int size,int currentPos,boolean isModeShuffle,int RepeatMode, int pos){
		 
		 // Direction 0 means no neighbour and yields -1.
		 if(pos == 0)
			 return -1;
		 
		 // Shuffle ignores RepeatMode and direction; max is size-1, so an empty list passes -1 and
		 // gets -1 back.
		 if(isModeShuffle== true){
			return getRandomNum(size-1, currentPos,pos);
		 }else{
        if(pos == 1){
           if(RepeatMode == 0){
               if(currentPos+1>=size){
                  return -1;
               }else{
                  return currentPos+1;
               }
           }else if(RepeatMode == 1){
               // RepeatMode 1 wraps forward: size 5, position 4 gives 0.
               if(currentPos+1>=size){
                  return 0;
               }else{
                  return currentPos+1;
               }
           }else if(RepeatMode == 2){
               // RepeatMode 2 returns the same position in both directions.
               return currentPos;
           }
        }else if(pos == -1){
           if(RepeatMode == 0){
               if(currentPos-1<0){
                  return -1;
               }else{
                  return currentPos-1;
               }
           }else if(RepeatMode == 1){
               // Wrapping backwards from 0 gives size-1, e.g. 4 for size 5.
               if(currentPos-1<0){
                  return size-1;
               }else{
                  return currentPos-1;
               }
           }else if(RepeatMode == 2){
               return currentPos;
           }
        }
	 }
		 
		// Reached for any RepeatMode other than 0, 1 or 2, giving no neighbour.
		return -1;
	}
	 
	 //根据当前播放的position获取当前播放的歌曲
	 private LocalMusicTrack getTrack(ArrayList<LocalMusicTrack> allCurrentTrack,int position){
		 // Guards both ends, so -1 from getNextOrPerPos maps to null instead of throwing.
		 if(position>=0 && position < allCurrentTrack.size()){
			 return allCurrentTrack.get(position);
		 }
		 
		 return null;
	 }
	
	//当前播放的上一首歌曲
	 public void setPreviousTrack(LocalMusicTrack track){
	  
	   this.previousTrack = track;
	 }
	 
	//当前播放的下一首歌曲
	 public void setNextTrack(LocalMusicTrack track){
	  
	   this.nextTrack = track;
	 }
	 
	//当前播放的歌曲
	 public void setCurrentTrack(LocalMusicTrack track){
		  
		   this.currentTrack = track;
	 }
	 
	  public LocalMusicTrack getPreviousTrack(){
		  return this.previousTrack;
	  }
	  
	  public LocalMusicTrack getNextTrack(){
		  return this.nextTrack;
	  }
	  
	  public LocalMusicTrack getCurrentTrack(){
		  return this.currentTrack;
	  }
	 private LocalMusicTrack previousTrack;//当前播放的上一首歌曲
	 private LocalMusicTrack nextTrack;//当前播放的下一首歌曲
	 private LocalMusicTrack currentTrack;//当前播放的歌曲
	 
	
	/**
	 * Only the two positions are reset; the tracks, click fields and shuffle sequence keep their
	 * values.
	 */
	public void setToZero(){
		currentPlayingPosition = 0;
		listClickItemPosition = 0;
	}

	
	/**
	 * 当切换随机播放的时候，不重复生成随机播放序列的list
	 * @param max
	 * @param valuePos
	 * @param pos -0标识只加载歌曲，不做上一首和下一首移动的调整;1标识移动到下一首 ;-1标识移动到上一首
	 */
	 private int getRandomNum(int max,int valuePos,int pos){
		 //产生0-max的随机数
		double temp = Math.random();//产生随机数
		// An empty list (max -1) has no track to play.
		if(max < 0){
			return -1;
		}
		// A single entry always gives position 0, and no sequence is kept.
		if(max == 0){
			return 0;
		}else if(max == 1){
			// Two entries get a fresh coin toss on each call instead of a permutation; num runs
			// 0..99 and only 51..99 give 1, so 1 comes up 49 times in 100.
			int num = (int) (Math.random() * 100);
			if(num>50)return 1;
			return 0;
		}else if(randomList.size() ==0){
			// Builds a permutation of 0..max: for size 4 (max 3) the values start as {0,1,2,3} and
			// each slot is swapped with a random slot, giving e.g. {2,0,3,1}.
			int[] values = new int[max+1];
			for (int i = 0; i < values.length; i++) {values[i]=i;}
			 
			for (int i = 0; i < values.length; i++) {
				Random rand=new Random();
				int n = rand.nextInt(values.length);
				int t = values[i];
				values[i]=values[n];
				values[n]=t;
			}
			 
			for (int i = 0; i < values.length; i++) {
				randomList.add(values[i]);
			}
			randomIndex = 0;
		}
		
		// Deals the next entry; with {2,0,3,1}, successive calls return 2, 0, 3, then 1.
		int tt = randomList.get(randomIndex);
		randomIndex = randomIndex+1;
		// After the last entry is dealt the list is cleared, so the next call builds a new
		// permutation and resets randomIndex to 0.
		if(randomIndex>= randomList.size()){
			tt = randomList.get(randomIndex-1);
			randomList.clear();

		}
		return tt;
	 }
	 
	public String getTabUdn() {
		return TabUdn;
	}

	public void setTabUdn(String tabUdn) {
		TabUdn = tabUdn;
	}

	public String getListClickFilter() {
		return listClickFilter;
	}

	public void setListClickFilter(String listClickFilter) {
		this.listClickFilter = listClickFilter;
	}

	public int getListClickPageNum() {
		return listClickPageNum;
	}

	public void setListClickPageNum(int listClickPageNum) {
		this.listClickPageNum = listClickPageNum;
	}

	public String getListClickPlayListID() {
		return listClickPlayListID;
	}

	public void setListClickPlayListID(String listClickPlayListID) {
		this.listClickPlayListID = listClickPlayListID;
	}

	public String getListClickPlayListOldID() {
		return listClickPlayListOldID;
	}

	public void setListClickPlayListOldID(String listClickPlayListOldID) {
		this.listClickPlayListOldID = listClickPlayListOldID;
	}

	public String getListClickIsMyPlayList() {
		return listClickIsMyPlayList;
	}

	public void setListClickIsMyPlayList(String listClickIsMyPlayList) {
		this.listClickIsMyPlayList = listClickIsMyPlayList;
	}

	public int getListClickItemPosition() {
		return listClickItemPosition;
	}

	public void setListClickItemPosition(int listClickItemPosition) {
		this.listClickItemPosition = listClickItemPosition;
	}

	public int getCurrentPlayingPosition() {
		return currentPlayingPosition;
	}

	public void setCurrentPlayingPosition(int currentPlayingPosition) {
		this.currentPlayingPosition = currentPlayingPosition;
	}

	public String getCurServerType() {
		return curServerType;
	}

	public void setCurServerType(String curServerType) {
		this.curServerType = curServerType;
	}
	
	public boolean isPlaylistNeedAddBtn() {
		return playlistNeedAddBtn;
	}

	public void setPlaylistNeedAddBtn(boolean playlistNeedAddBtn) {
		this.playlistNeedAddBtn = playlistNeedAddBtn;
	}

	/**
	 * Resets the click fields and drops the shuffle sequence; currentPlayingPosition, randomIndex
	 * and the three tracks keep their values.
	 */
	public void clear()
	{
		TabUdn = null;
		listClickFilter = null;
		listClickPageNum = 0;
		listClickPlayListID = null;
		listClickPlayListOldID = null;
		listClickIsMyPlayList = null;
		listClickItemPosition = 0;
		curServerType = "";
		playlistNeedAddBtn = true;
		randomList.clear();
	}
	
	@Override
	public String toString() {
		return "ItemClickInfo [TabUdn=" + TabUdn + ", listClickFilter="
				+ listClickFilter + ", listClickPageNum=" + listClickPageNum
				+ ", listClickPlayListID=" + listClickPlayListID
				+ ", listClickPlayListOldID=" + listClickPlayListOldID
				+ ", listClickIsMyPlayList=" + listClickIsMyPlayList
				+ ", listClickItemPosition=" + listClickItemPosition
				+ ", currentPlayingPosition=" + currentPlayingPosition + ", curServerType=" + curServerType +", playlistNeedAddBtn=" + playlistNeedAddBtn 
                + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the reads in createFromParcel exactly; randomList and
		// randomIndex are not written, so a rebuilt object starts a new shuffle sequence.
		dest.writeString(TabUdn);
		dest.writeString(listClickFilter);
		dest.writeInt(listClickPageNum);
		dest.writeString(listClickPlayListID);
		dest.writeString(listClickPlayListOldID);
		dest.writeString(listClickIsMyPlayList);
		dest.writeInt(listClickItemPosition);
		dest.writeInt(currentPlayingPosition);
		dest.writeString(curServerType);
		// writeParcelable records each track's class, so a subclass such as ShoutCastTrack is
		// rebuilt with its own CREATOR; null tracks are allowed.
		dest.writeParcelable(previousTrack, flags);
		dest.writeParcelable(nextTrack, flags);
		dest.writeParcelable(currentTrack, flags);
        // The flag goes out as a one-element boolean array and is read back into a one-element
        // buffer.
        dest.writeBooleanArray(new boolean[]{playlistNeedAddBtn});
	}
	
	public static final Parcelable.Creator<NowPlayingListInfo> CREATOR = new Parcelable.Creator<NowPlayingListInfo>(){
		
		@Override
		public NowPlayingListInfo createFromParcel(Parcel source) {
			if(source == null)
				return null;
			
			NowPlayingListInfo info = new NowPlayingListInfo();
			info.TabUdn = source.readString();
			info.listClickFilter = source.readString();
			info.listClickPageNum = source.readInt();
			info.listClickPlayListID = source.readString();
			info.listClickPlayListOldID = source.readString();
			info.listClickIsMyPlayList = source.readString();
			info.listClickItemPosition = source.readInt();
			info.currentPlayingPosition = source.readInt();
			info.curServerType = source.readString();
			// The class loader of LocalMusicTrack resolves the track classes named in the parcel.
			info.setPreviousTrack((LocalMusicTrack) source.readParcelable(LocalMusicTrack.class.getClassLoader()));
			info.setNextTrack((LocalMusicTrack) source.readParcelable(LocalMusicTrack.class.getClassLoader()));
			info.setCurrentTrack((LocalMusicTrack) source.readParcelable(LocalMusicTrack.class.getClassLoader()));

            boolean[] buff = new boolean[1];
            source.readBooleanArray(buff);
            info.playlistNeedAddBtn = buff[0];
			
			return info;
		}

		@Override
		public NowPlayingListInfo[] newArray(int size) {
			return new NowPlayingListInfo[size];
		}
	};

}
