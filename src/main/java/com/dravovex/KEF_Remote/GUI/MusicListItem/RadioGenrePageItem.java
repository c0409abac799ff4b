/*
 * Shows one radio genre as a row holding only a large title. Child views are found once by
 * setConvertView and cached as the view's tag, or recovered by setHolder for a recycled view;
 * either must precede setItem. setItem then applies layout type 4 and writes the track title into
 * song_big_title. The position and state setters only store values, and the type 4 path reads none
 * of them.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

public class RadioGenrePageItem extends BaseItemImpl{
    private final String TAG = RadioGenrePageItem.class.getSimpleName();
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
        // The tag lets setHolder fetch these references again when the view is recycled.
        convertView.setTag(holder);
        this.holder = holder;
    }

    public void setHolder(View convertView) {
        // Expects the ViewHolder tag from setConvertView; an untagged view leaves holder null.
        holder = (ViewHolder) convertView.getTag();
    }

    public void setItem(LocalMusicTrack track) {
        // Visibility is applied before content, so the single visible field is already shown when
        // its text is set.
        setViewVisibility();
        setViewContent(track);
    }

    private void setViewVisibility(){
        // Type 4 hides every field except song_big_title, the image included.
        setViewType(holder,4);
    }

    private void setViewContent(LocalMusicTrack track){
        // Only the title is written; creator, duration and the other track fields do not appear in
        // this row.
        holder.song_big_title.setText(track.getTitle());
    }

    public ImageView getItemImage(){
        // Returns the image view even though type 4 keeps it hidden, so anything loaded into it
        // stays invisible in this layout.
        return holder.song_pic;
    }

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
     * Sets child visibilities for layout types 0 to 4; any other type changes nothing. In this
     * class case 2 hides the image for every row, with no position check.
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
