/*
 * Shows one radio station as a row with the station title, a second line from the station and its
 * bitrate. setConvertView caches the child views in a ViewHolder set as the view's tag, setHolder
 * recovers that holder from a recycled view, and setItem needs one of them to have run first.
 * setItem applies layout type 2, which shows both titles and the time text and hides the image,
 * then fills those texts only when the track is a ShoutCastTrack.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;

public class RadioStationPageItem extends BaseItemImpl{
    private final String TAG = RadioStationPageItem.class.getSimpleName();
    private boolean isItem=false;
    private int blueItemPos=0;
    private int curPos=0;
    private int state=0;
    private int gridViewColumnWidth=0;
    /**
     * Null until setConvertView or setHolder runs; setItem and getItemImage throw a
     * NullPointerException before then.
     */
    private ViewHolder holder;

    public void setConvertView(View convertView) {
        // item_bg and song_item_order are not assigned here, and no path in this class reads them.
        ViewHolder holder = new ViewHolder();
        holder.song_title = (TextView) convertView.findViewById(R.id.song_title);
        holder.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
        holder.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
        holder.song_time_text = (TextView) convertView.findViewById(R.id.song_time_text);
        holder.song_pic = (ImageView) convertView.findViewById(R.id.song_item);
        holder.musicAddBtn = (LinearLayout) convertView.findViewById(R.id.musicAddBtn);
        holder.musicAddText = (TextView) convertView.findViewById(R.id.musicAddText);
        holder.edit_btn=(TextView) convertView.findViewById(R.id.edit_btn);
        // The tag lets setHolder recover these references when the view is recycled.
        convertView.setTag(holder);
        this.holder = holder;
    }

    public void setHolder(View convertView) {
        // Expects the ViewHolder tag from setConvertView; an untagged view leaves holder null.
        holder = (ViewHolder) convertView.getTag();
    }

    public void setItem(LocalMusicTrack track) {
        // Visibility is set before the texts are written.
        setViewVisibility();
        setViewContent(track);
    }

    private void setViewVisibility(){
        // Type 2 in this class hides song_pic for every row; no position comparison is made.
        setViewType(holder,2);
    }

    private void setViewContent(LocalMusicTrack track){
        // The station getters exist only on ShoutCastTrack; for any other LocalMusicTrack no text
        // is written and the three fields keep their earlier contents.
        if(track instanceof ShoutCastTrack ) {
            // The instanceof check above guarantees this cast succeeds.
            ShoutCastTrack stationItem = (ShoutCastTrack) track;
            holder.song_title.setText(stationItem.getTitle());
            holder.song_sub_title.setText(stationItem.getStationCT());
            // The bitrate gets a "Kbps" suffix; a value of 64 becomes "64Kbps".
            holder.song_time_text.setText(stationItem.getStationBR()+"Kbps");
        }
    }

    public ImageView getItemImage(){
        // Returns song_pic, which type 2 keeps hidden in this class.
        return holder.song_pic;
    }

    /**
     * state is read only by setViewType case 1, and setItem here always passes type 2.
     */
    public void setItemState(int state) {
        this.state=state;
    }

    public void setCurPos(int curPos) {
        this.curPos=curPos;
    }

    public void setBlueItemPos(int blueItemPos) {
        this.blueItemPos=blueItemPos;
    }

    /**
     * The type argument is ignored.
     */
    public void setEditBtnType(int type) {}

    public void setGridViewColumnWidth(int width) {
        gridViewColumnWidth=width;
    }

    public void setIsItem(boolean isItem) {
        this.isItem=isItem;
    }

    /**
     * Maps the search header to a field: "Albums" gives the album, "Artists" the creator, "Songs"
     * the title; any other header returns an empty string, and a null header throws on equals.
     */
    private String getSearchItemTitle(LocalMusicTrack track){
        String searchItem = "";
        if(track.getSearchHeader().equals("Albums")){
            searchItem = track.getAlbum();
        }else if(track.getSearchHeader().equals("Artists")){
            searchItem = track.getCreator();
        }else if(track.getSearchHeader().equals("Songs")){
            searchItem= track.getTitle();
        }
        return searchItem;
    }

    /**
     * Sets child visibilities for layout types 0 to 4; any other type changes nothing. Only case 1
     * touches edit_btn.
     */
    private void setViewType(ViewHolder holder,int type){
        switch(type){
            case 0:
                holder.song_title.setVisibility(View.GONE);
                holder.song_sub_title.setVisibility(View.GONE);
                holder.song_big_title.setVisibility(View.VISIBLE);
                holder.song_time_text.setVisibility(View.GONE);
                holder.song_pic.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.song_title.setVisibility(View.VISIBLE);
                holder.song_sub_title.setVisibility(View.VISIBLE);
                holder.song_big_title.setVisibility(View.GONE);
                holder.song_time_text.setVisibility(View.GONE);
                holder.song_pic.setVisibility(View.VISIBLE);

                // A state other than 0 or 1 leaves edit_btn as it was.
                if(state==0){
                    holder.edit_btn.setVisibility(View.GONE);
                }else if(state==1){
                    holder.edit_btn.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                holder.song_title.setVisibility(View.VISIBLE);
                holder.song_sub_title.setVisibility(View.VISIBLE);
                holder.song_big_title.setVisibility(View.GONE);
                holder.song_time_text.setVisibility(View.VISIBLE);
                holder.song_pic.setVisibility(View.GONE);
                break;
            case 3:
                holder.song_title.setVisibility(View.VISIBLE);
                holder.song_sub_title.setVisibility(View.VISIBLE);
                holder.song_big_title.setVisibility(View.GONE);
                holder.song_time_text.setVisibility(View.GONE);
                holder.song_pic.setVisibility(View.VISIBLE);
                break;

            case 4:
                holder.song_title.setVisibility(View.GONE);
                holder.song_sub_title.setVisibility(View.GONE);
                holder.song_big_title.setVisibility(View.VISIBLE);
                holder.song_time_text.setVisibility(View.GONE);
                holder.song_pic.setVisibility(View.GONE);
                break;
        }
    }

}
