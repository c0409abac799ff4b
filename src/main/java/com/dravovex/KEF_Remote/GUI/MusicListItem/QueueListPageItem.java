/*
 * Fills one row of a play-queue list from a LocalMusicTrack and marks the row whose position
 * equals blueItemPos. setConvertView looks up the row's child views once and stores them in a
 * ViewHolder tagged onto the view, while setHolder reads that tag back for a recycled view; one of
 * the two must run before setItem. setCurPos and setBlueItemPos should also be called before
 * setItem, because both the visibility pass and the content pass compare the two positions. The
 * matching row gets an animated image in place of its order number and its own background color.
 */
package com.dravovex.KEF_Remote.GUI.MusicListItem;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.dravovex.KEF_Remote.Item.ShoutCastTrack;

public class QueueListPageItem extends BaseItemImpl{
    private final String TAG = QueueListPageItem.class.getSimpleName();
    private boolean isItem=false;
    private int blueItemPos=0;
    private int curPos=0;
    private int state=0;
    private int gridViewColumnWidth=0;
    /**
     * Cached view references for the row being bound; null until setConvertView or setHolder runs,
     * and setItem throws a NullPointerException before then.
     */
    private ViewHolder holder;

    public void setConvertView(View convertView) {
        // A fresh holder for a newly inflated row; findViewById runs only here, so recycled rows
        // skip the lookups.
        ViewHolder holder = new ViewHolder();
        holder.song_title = (TextView) convertView.findViewById(R.id.song_title);
        holder.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
        holder.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
        holder.song_time_text = (TextView) convertView.findViewById(R.id.song_time_text);
        holder.song_pic = (ImageView) convertView.findViewById(R.id.song_item);
        holder.item_bg = (LinearLayout) convertView.findViewById(R.id.item_bg);
        holder.song_item_order = (TextView) convertView.findViewById(R.id.song_item_order);
        holder.musicAddBtn = (LinearLayout) convertView.findViewById(R.id.musicAddBtn);
        holder.musicAddText = (TextView) convertView.findViewById(R.id.musicAddText);
        holder.edit_btn=(TextView) convertView.findViewById(R.id.edit_btn);
        // Storing the holder as the tag is what lets setHolder recover it later from the same
        // view.
        convertView.setTag(holder);
        this.holder = holder;
    }

    public void setHolder(View convertView) {
        // Expects the tag set by setConvertView; a view tagged with another type throws
        // ClassCastException, and an untagged view leaves holder null.
        holder = (ViewHolder) convertView.getTag();
    }

    public void setItem(LocalMusicTrack track) {
        // Visibility goes first, then content; both read curPos and blueItemPos, so those must
        // already hold this row's values.
        setViewVisibility();
        setViewContent(track);
    }

    private void setViewVisibility(){
        // Queue rows use layout 2: titles and time shown, then image or order number depending on
        // the highlight.
        setViewType(holder,2);
    }

    private void setViewContent(LocalMusicTrack track){
        holder.song_title.setText(track.getTitle());
        holder.song_sub_title.setText(track.getCreator());
        // Stations show their bitrate where songs show their duration; a bitrate of 128, for
        // example, is shown as "128Kbps".
        if(track instanceof ShoutCastTrack) {
            ShoutCastTrack shoutCastTrack=(ShoutCastTrack)track;
            holder.song_time_text.setText(shoutCastTrack.getStationBR()+"Kbps");
        }else{
            holder.song_time_text.setText(track.getDuration());
        }

        // Both branches set every color because a recycled row keeps whatever colors it showed
        // before.
        if (blueItemPos == curPos) {
            holder.song_title.setTextColor(-1);
            holder.song_sub_title.setTextColor(-1);
            holder.song_time_text.setTextColor(-1);
            holder.item_bg.setBackgroundColor(-12499371);
            // The animation is set as the background and read back as an AnimationDrawable so it
            // can be started; the null check skips starting when no background results.
            holder.song_pic.setBackgroundResource(R.anim.quick_list_item_anim);
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.song_pic.getBackground();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } else {
            // The image background is left as it was in this branch; setViewType case 2 hides
            // song_pic for these rows.
            holder.song_title.setTextColor(-1);
            holder.song_sub_title.setTextColor(-8882056);
            holder.song_time_text.setTextColor(-8882056);
            holder.item_bg.setBackgroundColor(-15460021);
        }
        // The order is shown 1-based: curPos 0 displays "1", curPos 9 displays "10"; the
        // empty-string prefix turns the sum into text.
        holder.song_item_order.setText("" + (curPos + 1));
    }

    /**
     * state is read only by setViewType case 1, and setItem in this class always passes type 2.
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

    @Override
    public void setEditBtnType(int type) {}

    @Override
    public void setGridViewColumnWidth(int width) {
        gridViewColumnWidth=width;
    }

    /**
     * Returns null, so callers get no image view from a queue row.
     */
    @Override
    public ImageView getItemImage() {
        return null;
    }

    @Override
    public void setIsItem(boolean isItem) {
        this.isItem=isItem;
    }

    /**
     * Picks the field matching the search header: "Albums" gives the album, "Artists" the creator,
     * "Songs" the title; any other header yields an empty string, and a null header throws on
     * equals.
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
     * touches edit_btn and only case 2 touches song_item_order.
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
                // The highlighted row swaps the order number for the image; with blueItemPos 3,
                // only the row bound with curPos 3 shows song_pic.
                if(blueItemPos == curPos) {
                    holder.song_pic.setVisibility(View.VISIBLE);
                    holder.song_item_order.setVisibility(View.GONE);
                }else{
                    holder.song_pic.setVisibility(View.GONE);
                    holder.song_item_order.setVisibility(View.VISIBLE);
                }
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
