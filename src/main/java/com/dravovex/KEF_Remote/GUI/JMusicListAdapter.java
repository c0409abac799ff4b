/*
 * Shows a list of HashMap rows as list items, choosing the keys to read from each row by the page
 * number given at construction: 10 for albums, 11 for artists, 12 for tracks and 13 for radio.
 * getView reuses each row view through a ViewHolder stored as its tag. It fills three text views,
 * hides the ones left empty, resets the picture to a default, and then passes the image path and
 * request id to the InternetImageLoader created here, which getImageLoader exposes. The caller's
 * list is kept by reference, so the caller's later changes to it show up in getCount and getView.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JMusicListAdapter extends BaseAdapter {
  private final String TAG = JMusicListAdapter.class.getSimpleName();
  
  /**
   * Used to inflate row layouts and to build the image loader.
   */
  private Context myCon;

  private ArrayList<HashMap> list;
  
  private InternetImageLoader mImageLoader;
  
  /**
   * Picks the switch branch in getView; any value other than 10 to 13 leaves every text empty, so
   * all three text views are hidden and only the default picture shows.
   */
  private int pageNum = 0;

  public JMusicListAdapter(Context myCon, ArrayList<HashMap> list, int page) {
    this.myCon = myCon;
    this.list = list;
    // MAX_ICON_SIZE is declared further down, but field initializers run before the constructor
    // body, so the loader receives 4096 here.
    this.mImageLoader = new InternetImageLoader(this.myCon, MAX_ICON_SIZE);
    this.pageNum = page;
  }

  public int getCount() {
    return list.size();
  }

  /**
   * Returns the position itself, not the row map; getView reads rows straight from the list
   * instead.
   */
  public Object getItem(int position) {
    return position;
  }
  
  public InternetImageLoader getImageLoader(){
    return mImageLoader;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // A null convertView means no recycled row is available, so the layout is inflated and its
    // views are looked up once and cached in the holder; recycled rows reuse that tag and skip
    // findViewById.
    if (convertView == null) {
      convertView = LayoutInflater.from(myCon).inflate(R.layout.music_list_layout,
          null);

      holder = new ViewHolder();

      holder.song_title = (TextView) convertView.findViewById(R.id.song_title);      
      holder.song_sub_title = (TextView) convertView.findViewById(R.id.song_sub_title);
      holder.song_big_title = (TextView) convertView.findViewById(R.id.song_big_title);
      holder.song_pic = (ImageView) convertView.findViewById(R.id.song_item);

      convertView.setTag(holder);
    } else
      holder = (ViewHolder) convertView.getTag();
    
    HashMap album_msg = list.get(position);
    // A null row returns the view unchanged, with whatever texts and picture it already holds.
    if(album_msg == null){
      return convertView;
    }else{
      String title = "", subtitle = "", bigtitle = "", imagepath = "", requestid = "";
      
      switch(pageNum){
        case 10:
          // Rows that carry TopAlbumsID are album entries. Other rows are read as album tracks,
          // and their request id becomes the track's album id, so both kinds of row key the image
          // by an album id.
          if(((String)album_msg.get(TopAlbumsID)) != null){
            title = (String)album_msg.get(TopAlbumsName);            
            subtitle = (String)album_msg.get(TopAlbumsArtistName);
            bigtitle = "";
            imagepath = (String)album_msg.get(TopAlbumsImage);
            requestid = (String)album_msg.get(TopAlbumsID);            
          }else{
            title = (String)album_msg.get(TopAlbumsTracksName);
            subtitle = (String)album_msg.get(TopAlbumsArtistName);
            bigtitle = "";
            imagepath = (String)album_msg.get(TopAlbumsImage);
            requestid = (String)album_msg.get(TopAlbumsTracksAlbumID);  
          }
          break;
        case 11:
          // Rows with TopArtistsID show only the large centred title. Artist-track rows show the
          // track name over the artist name and use the track's artist id as the request id.
          if(((String)album_msg.get(TopArtistsID)) != null){
            title = "";            
            subtitle = "";
            bigtitle = (String)album_msg.get(TopArtistsName);
            imagepath = (String)album_msg.get(TopArtistsImage);
            requestid = (String)album_msg.get(TopArtistsID);  
          }
          else{
            title = (String)album_msg.get(TopArtistsTracksName);
            subtitle = (String)album_msg.get(TopArtistsName);
            bigtitle = "";
            imagepath = (String)album_msg.get(TopArtistsImage);
            requestid = (String)album_msg.get(TopArtistsTracksArtistID); 
          }
          break;
        case 12:
          title = (String)album_msg.get(TopTracksName);
          subtitle = (String)album_msg.get(TopTracksArtistName);
          bigtitle = "";
          imagepath = (String)album_msg.get(TopTracksImage);
          requestid = (String)album_msg.get(TopTracksID); 
          break;
        case 13:
          title = "";
          subtitle = "";
          bigtitle = (String)album_msg.get(RadioName);
          imagepath = (String)album_msg.get(RadioImage);
          requestid = (String)album_msg.get(RadioID);    
          break;
      }
        // Each text view is hidden when its value is null or empty. For example, a radio row sets
        // only bigtitle, so song_title and song_sub_title go GONE and song_big_title stays
        // VISIBLE.
        holder.song_title.setText(title);
        holder.song_sub_title.setText(subtitle);
        holder.song_big_title.setText(bigtitle);
        if(title != null && !title.isEmpty()){
          holder.song_title.setVisibility(View.VISIBLE);
        }else{
          holder.song_title.setVisibility(View.GONE);
        }
        if(subtitle != null && !subtitle.isEmpty()){
          holder.song_sub_title.setVisibility(View.VISIBLE);
        }else{
          holder.song_sub_title.setVisibility(View.GONE);
        }
        if(bigtitle != null && !bigtitle.isEmpty()){
          holder.song_big_title.setVisibility(View.VISIBLE);
        }else{
          holder.song_big_title.setVisibility(View.GONE);
        }
        // Resetting to the default before any load means a recycled row never keeps the previous
        // row's picture, and rows with no image path keep the default.
        holder.song_pic.setImageResource(R.drawable.album_default_item);
      if(imagepath != null && !imagepath.isEmpty()){
        mImageLoader.DisplayImage(imagepath, requestid, holder.song_pic, false);
      }
    }
    
    return convertView;
  }
  
  /**
   * Key names that each row map must use; several alias keys below hold the same string as another
   * key, such as TopAlbumsTracksImage and TopAlbumsImage.
   */
  private final String TopAlbumsID = "TopAlbumsID";
  private final String TopAlbumsName = "TopAlbumsName";
  private final String TopAlbumsReleasedate = "TopAlbumsReleasedate";
  private final String TopAlbumsArtistID = "TopAlbumsArtistID";
  private final String TopAlbumsArtistName = "TopAlbumsArtistName";
  private final String TopAlbumsImage = "TopAlbumsImage";
  private final String TopAlbumsZip = "TopAlbumsZip";
  private final String TopAlbumsTracksID = "TopAlbumsTracksID";
  private final String TopAlbumsTracksAlbumID = "TopAlbumsTracksAlbumID";
  private final String TopAlbumsTracksName = "TopAlbumsTracksName";
  private final String TopAlbumsTracksPos = "TopAlbumsTracksPos";
  private final String TopAlbumsTracksDuration = "TopAlbumsTracksDuration";
  private final String TopAlbumsTracksAudio = "TopAlbumsTracksAudio";
  private final String TopAlbumsTracksImage = "TopAlbumsImage";
  private final String TopAlbumsTracksArtistName = "TopAlbumsArtistName";
  
  private final String TopArtistsID = "TopArtistsID";
  private final String TopArtistsName = "TopArtistsName";
  private final String TopArtistsWebsite = "TopArtistsWebsite";
  private final String TopArtistsJoindate = "TopArtistsJoindate";
  private final String TopArtistsImage = "TopArtistsImage";
  private final String TopArtistsTracksID = "TopArtistsTracksID";
  private final String TopArtistsTracksArtistID = "TopArtistsTracksArtistID";
  private final String TopArtistsTracksAlbumID = "TopArtistsTracksAlbumID";
  private final String TopArtistsTracksAlbumName = "TopArtistsTracksAlbumName";
  private final String TopArtistsTracksArtistName = "TopArtistsName";
  private final String TopArtistsTracksName = "TopArtistsTracksName";
  private final String TopArtistsTracksDuration = "TopArtistsTracksDuration";
  private final String TopArtistsTracksReleasedate = "TopArtistsTracksReleasedate";
  private final String TopArtistsTracksAudio = "TopArtistsTracksAudio";
  private final String TopArtistsTracksImage = "TopArtistsImage";
  
  private final String TopTracksID = "TopTracksID";
  private final String TopTracksAlbumID = "TopTracksAlbumID";
  private final String TopTracksDuration = "TopTracksDuration";
  private final String TopTracksArtistID = "TopTracksArtistID";
  private final String TopTracksArtistName = "TopTracksArtistName";
  private final String TopTracksPos = "TopTracksPos";
  private final String TopTracksAlbumName = "TopTracksAlbumName";
  private final String TopTracksName = "TopTracksName";
  private final String TopTracksReleasedate = "TopTracksReleasedate";
  private final String TopTracksImage = "TopTracksImage";
  private final String TopTracksAudio = "TopTracksAudio";
  
  private final String RadioID = "RadioID";
  private final String RadioName = "RadioName";
  private final String RadioDispname = "RadioDispname";
  private final String RadioType = "RadioType";
  private final String RadioImage = "RadioImage";

  /** 列表项的视图缓存 */
  static class ViewHolder {
    TextView song_title;
    TextView song_sub_title;
    TextView song_big_title;
    ImageView song_pic;
    ImageView musicAddBtn;
  }

  /**
   * Item ids are just positions, so ids are not stable when the list changes.
   */
  public long getItemId(int arg0) {
    return arg0;
  }

  /*------------------【Image Loader】---------------- */
  private int MAX_ICON_SIZE = 4096;
  public static boolean notifyDataSetChangedBusy = false;
}
