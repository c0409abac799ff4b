/*
 * A FrameLayout for a playback bar that inflates its own layout into itself and caches the cover
 * image, the two text lines and four buttons. The getters hand these views out so the owning
 * screen can attach the listeners, and setTextInfo updates both lines together.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

public class BottomBar extends FrameLayout{
	private final String TAG = BottomBar.class.getSimpleName();

	private LinearLayout bottom_bar_click;
	private ImageView song_item;
	private TextView title,sub_title;
	
	private Button playmusic_back_btn,playmusic_play_btn,playmusic_pause_btn,playmusic_seek_btn;
	
	public BottomBar(Context context) {
		super(context);
		init(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
		
	private void init(Context context){
		// Because attachToRoot is true, the layout's views are placed inside this FrameLayout,
		// which is why the findViewById calls below search this view directly.
		LayoutInflater.from(context).inflate(R.layout.activity_bottom_layout, this,true);
		
		bottom_bar_click = (LinearLayout)findViewById(R.id.bottom_bar_click);
		song_item = (ImageView)findViewById(R.id.song_item);
		title = (TextView)findViewById(R.id.title);
		sub_title = (TextView)findViewById(R.id.sub_title);
		
		playmusic_back_btn = (Button)findViewById(R.id.playmusic_back_btn);
		playmusic_play_btn = (Button)findViewById(R.id.playmusic_play_btn);
		playmusic_pause_btn = (Button)findViewById(R.id.playmusic_pause_btn);
		playmusic_seek_btn = (Button)findViewById(R.id.playmusic_seek_btn);
		
		
		// Both text lines stay empty until setTextInfo is called.
		title.setText("");
		sub_title.setText("");
		
		// postInvalidate queues a redraw through the view's message loop instead of drawing
		// immediately.
		this.postInvalidate();
	}
	
	public LinearLayout getBottomBarClick(){
		return this.bottom_bar_click;
	}
	
	public ImageView getItemView(){
		return this.song_item;
	}
	public Button getBackBtn(){
		return this.playmusic_back_btn;
	}
	public Button getPlayBtn(){
		return this.playmusic_play_btn;
	}
	public Button getPauseBtn(){
		return this.playmusic_pause_btn;
	}
	/**
	 * Returns the seek button, so callers asking for the next control get that view.
	 */
	public Button getNextBtn(){
		return this.playmusic_seek_btn;
	}
	public void setTextInfo(String data1, String data2){
		this.title.setText(data1);
		this.sub_title.setText(data2);
	}

}
