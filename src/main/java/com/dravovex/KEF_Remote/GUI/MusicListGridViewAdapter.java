/*
 * Adapts a list of tracks to a sticky-header grid for one page type fixed at construction. The
 * page number picks a BaseItem that inflates, holds and fills each cell, so getView only handles
 * view reuse, binding order and the image request, while getHeaderId and getHeaderView group rows
 * by a per-page key and draw the section title. The adapter keeps the caller's list itself rather
 * than a copy; clear empties that list and drops it, after which the grid shows no rows until
 * setListData is called again.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.GUI.MusicListItem.AlbumPageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.AllPageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.ArtistPageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.BaseItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.NextPageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.PlayListPageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.QueueListPageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.RadioGenrePageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.RadioStationPageItem;
import com.dravovex.KEF_Remote.GUI.MusicListItem.SearchPageItem;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class MusicListGridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter{

    private final String TAG = MusicListGridViewAdapter.class.getSimpleName();

    public Context myCon;
    /**
     * Held by reference: setListData stores the caller's list, and clear and close empty that same
     * object.
     */
    private ArrayList<LocalMusicTrack> musicTrackList = new ArrayList<LocalMusicTrack>();
    private int pageNum = 0;
    private ImageLoader mImageLoader;
    /**
     * True when rows are single tracks rather than groups; forwarded to baseItem and also decides
     * the playlist header colours.
     */
    private boolean isItem = false;
    private boolean isBusy = false;
    private boolean enableHeader = true;
    private BaseItem baseItem;
    /**
     * Either LIST_STATE_EDIT_OFF or LIST_STATE_EDIT_ON, forwarded to baseItem.
     */
    private int listState = 0;
	/**
	 * One of ADD_TYPE, DEL_TYPE or LIKE_TYPE, forwarded to baseItem.
	 */
	private int editBtnType = 0;
    /**
     * Applied as the header text's left padding only; the right padding stays 0.
     */
    private int leftAndRightSpacing = 13;
    public static final int LIST_STATE_EDIT_OFF = 0;
    public static final int LIST_STATE_EDIT_ON = 1;

    public static final int ADD_TYPE = 0;
    public static final int DEL_TYPE = 1;
    public static final int LIKE_TYPE = 2;
    public static boolean notifyDataSetChangedBusy = false;
    
    public int getListState() {
		return listState;
	}

	public void setListState(int listState) {
		this.listState = listState;
        // baseItem is created in the constructor, so this setter works on any constructed adapter.
        this.baseItem.setItemState(this.listState);
	}

	public int getEditBtnType() {
		return editBtnType;
	}

	public void setEditBtnType(int editBtnType) {
		this.editBtnType = editBtnType;
        this.baseItem.setEditBtnType(this.editBtnType);
	}

	/**
	 * Cached in the header view's tag so a recycled header skips findViewById.
	 */
	static class HeaderViewHolder {
        TextView titleText;
    }

    static class ViewHolder {
        ImageView song_pic;
        TextView song_title;
        TextView song_sub_title;
        TextView song_big_title;
        TextView song_time_text;
        TextView musicAddText;
        LinearLayout musicAddBtn;
        Button edit_btn;
    }

    public MusicListGridViewAdapter(Context myCon, ImageLoader mImageLoader, int pageNum) {
        // myCon is assigned before getBaseItem runs because AlbumPageItem is built with it.
        this.myCon = myCon;
        this.mImageLoader = mImageLoader;
        this.setPageNum(pageNum);
        this.baseItem = getBaseItem(pageNum);
    }

    @Override
    public int getCount() {
        // clear sets the list to null, so a cleared adapter reports zero rows.
        return (this.musicTrackList == null)?0:this.musicTrackList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns Integer 0 rather than null when there is no list.
        return (this.musicTrackList == null)?0:this.musicTrackList.get(position);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public long getHeaderId(int position) {
        // With headers off, every row gets id 0, so the grid treats them all as one section.
        if(!this.enableHeader) return 0;
        long position_id = 0;
        if(this.musicTrackList != null) {
            LocalMusicTrack localMusicTrack = musicTrackList.get(position);
            // Album, artist and title pages use the track's numeric header id, while playlist and
            // search pages hash the header string, so rows with equal header text land in one
            // section; page 8 hashes the genre header only for ShoutCastTrack rows and leaves
            // others at 0.
            switch (pageNum) {
                case 0: // album page
                    position_id = localMusicTrack.getAlbumHeaderId();
                    break;
                case 1: // artist page
                    position_id = localMusicTrack.getCreatorHeaderId();
                    break;
                case 2: // playlist page
                    position_id = localMusicTrack.getPlayListHeader().hashCode();
                    break;
                case 3: // all tracks page
                    position_id = localMusicTrack.getTitleHeaderId();
                    break;
                case 6: // search page
                    position_id = localMusicTrack.getSearchHeader().hashCode();
                    break;
                case 8: // radio genre page
                	if(localMusicTrack instanceof ShoutCastTrack){
                		position_id = ((ShoutCastTrack)localMusicTrack).getGenreHeader().hashCode();
                	}
                	break;
                default:
                    position_id = 0;
                    break;
            }
        }

        return position_id;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(this.myCon).inflate(R.layout.music_list_item_header, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // A request for a position past the end of the current data gets the view back without new
        // text.
        if(this.musicTrackList == null || this.musicTrackList.size() < position+1){
            return convertView;
        }

        holder.titleText.setPadding(this.leftAndRightSpacing, 0,0,0);
        LocalMusicTrack localMusicTrack = musicTrackList.get(position);
        String mTitle = "";

        switch (pageNum) {
            case 0: // album page
                mTitle = String.valueOf(localMusicTrack.getAlbumHeaderId());
                break;
            case 1: // artist page
                mTitle = String.valueOf(localMusicTrack.getCreatorHeaderId());
                break;
            case 2: // playlist page
				mTitle = localMusicTrack.getPlayListHeader();
            	// Only group-style playlist rows recolour the header, using theme colours 4 and 3.
            	if(!isItem){
                    holder.titleText.setTextColor(myCon.getResources().getColor(R.color.theme_color_4));
            		holder.titleText.setBackgroundResource(R.color.theme_color_3);
            	}
		        // The stored names "My Playlist" and "Local Playlist" are swapped for localised
		        // resource strings; any other name is shown as stored.
		        mTitle = mTitle.equals("My Playlist")?myCon.getResources().getString(R.string.playlist_myPlaylist):mTitle;
		        mTitle = mTitle.equals("Local Playlist")?myCon.getResources().getString(R.string.playlist_LocalPlaylist):mTitle;
                break;
            case 3: // all tracks page
				mTitle = String.valueOf(localMusicTrack.getTitleHeaderId());
                break;
            case 6: // search page
                mTitle = localMusicTrack.getSearchHeader();
                // Search sections stored as Artists, Albums or Songs are shown with localised
                // strings; other names pass through.
                mTitle = mTitle.equals("Artists")?
                        myCon.getResources().getString(R.string.musiclist_artists):mTitle;
                mTitle = mTitle.equals("Albums")?
                        myCon.getResources().getString(R.string.musiclist_albums):mTitle;
                mTitle = mTitle.equals("Songs")?
                        myCon.getResources().getString(R.string.musiclist_songs):mTitle;
                break;
            case 8: // radio genre page
            	// Unlike getHeaderId, this casts without an instanceof check, so every row on page
            	// 8 has to be a ShoutCastTrack.
            	mTitle = ((ShoutCastTrack)localMusicTrack).getGenreHeader();
            	break;
        }

        holder.titleText.setText(mTitle);
        
        // The header is still built and filled but hidden when headers are disabled.
        if(!this.enableHeader){
        	convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setLeftAndRightSpacing(int leftAndRightSpacing) {
        this.leftAndRightSpacing = leftAndRightSpacing;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated from the page's layout and handed to baseItem to build its
        // holder; a recycled view only has its holder rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(myCon).inflate(this.baseItem.getItemResource(),null);
            this.baseItem.setConvertView(convertView);
        }
        else{
            this.baseItem.setHolder(convertView);
        }

        // With no data the view is returned unbound.
        if(this.musicTrackList == null || this.musicTrackList.size() == 0){
            return convertView;
        }
        LocalMusicTrack musicObject = musicTrackList.get(position);
        // One baseItem serves every cell, so position and item are set just before this cell is
        // filled and its image requested.
        this.baseItem.setCurPos(position);
        this.baseItem.setItem(musicObject);

        // When the loader animates, the old picture is cleared first so a recycled cell does not
        // show the previous row's art while the new one loads.
        if(this.baseItem.getItemImage() != null)
        	if(this.mImageLoader.getNeedShowAni()){
        		this.baseItem.getItemImage().setImageDrawable(null);
        	}
        mImageLoader.DisplayImage(musicObject.getAlbumArtUri(),this.baseItem.getItemImage(), isBusy, position);
        return convertView;
    }

    public void setListData(ArrayList<LocalMusicTrack> dataList){
        // A null list is ignored and the current data stays.
        if(dataList != null)
        {
            this.musicTrackList = dataList;
            this.notifyDataSetChanged();
        }
    }

    public ArrayList<LocalMusicTrack> getListData() {
        return this.musicTrackList;
    }

    private void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum(){
        return this.pageNum;
    }

    public void setIsItem(boolean isItem) {
        this.isItem = isItem;
        this.baseItem.setIsItem(this.isItem);
        if(this.mImageLoader != null){
        	// The default picture depends on the isItem mode, so the loader's placeholder is
        	// updated whenever the mode changes.
        	this.mImageLoader.setDefalultImgRes(this.baseItem.getDefalultImgRes());
        }
    }

    public boolean getIsItem(){
        return this.isItem;
    }

    public void setIsBusy(boolean isBusy) {
        this.isBusy = false;
    }

    public boolean getIsBusy(){
        return this.isBusy;
    }

    public void clear(){
        if(this.musicTrackList != null){
            this.musicTrackList.clear();
            this.musicTrackList = null;
            super.notifyDataSetChanged();
        }
    }
    
    public void setEnableHeader(boolean enableHeader){
    	this.enableHeader = enableHeader;
    }
    
    public void setBlueItem(int pos){
    	// Marks one row for highlighting in baseItem and redraws the grid.
    	this.baseItem.setBlueItemPos(pos);
    	this.notifyDataSetChanged();
    }

	public void setGridViewColumnWidth(int w){
        this.baseItem.setGridViewColumnWidth(w);
    }

    /**
     * Drops its references without notifying; unlike clear, the grid is not told that the data
     * changed.
     */
    public void close(){
        this.myCon = null;
        if(this.musicTrackList != null){
            this.musicTrackList.clear();
            this.musicTrackList = null;
        }
        this.mImageLoader = null;
    }

    /**
     * Pages 7 and 8 share the genre cell, and any unlisted page falls back to the all-tracks cell;
     * only AlbumPageItem takes the context.
     */
    private BaseItem getBaseItem(int pageNum){
        BaseItem baseItem;
        switch(pageNum){
            case 0: // album page
            	baseItem = new AlbumPageItem(this.myCon);
                break;
            case 1: // artist page
                baseItem = new ArtistPageItem();
                break;
            case 2: // playlist page
                baseItem = new PlayListPageItem();
                break;
            case 3: // all tracks page
                baseItem = new AllPageItem();
                break;
            case 4: // queue page
                baseItem = new QueueListPageItem();
                break;
            case 5: // next page
                baseItem = new NextPageItem();
                break;
            case 6: // search page
                baseItem = new SearchPageItem();
                break;
            case 7:
            case 8: // radio genre pages
                baseItem = new RadioGenrePageItem();
                break;
            case 9: // radio station page
                baseItem = new RadioStationPageItem();
                break;
            default:
                baseItem = new AllPageItem();
                break;
        }
        return baseItem;
    }
}
