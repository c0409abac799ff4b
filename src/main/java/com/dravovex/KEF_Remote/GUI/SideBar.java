/*
 * Draws a vertical index strip and reports which entry a finger is over. Entries come from the
 * static array b, which starts as #, A–Z and ~ and is replaced by reflesh or emptied by clear.
 * Because b is static, every SideBar instance draws and hit-tests the same array. A touch is
 * mapped to an index by its height, the listener hears each change of index, and onDraw enlarges
 * the chosen entry while a background shows during the touch.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.g_2;

import java.util.ArrayList;

public class SideBar extends View {
	private final String TAG = SideBar.class.getSimpleName();
	// 触摸事件
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s, int index);
	}
	// 为SideBar声明触摸监听者;
	OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private boolean showBkg = false;
	private ArrayList<MusicListViewAssembly.LetterPosition> letterList = new ArrayList<MusicListViewAssembly.LetterPosition>();
	

	public static String[] b = new String[] {"#","A",
		"B","C","D","E","F","G","H","I","J","K","L","M","N",
		"O","P","Q","R","S","T","U","V","W","X","Y","Z","~"};
	/**
	 * Index of the highlighted entry, or -1 when no touch is active.
	 */
	int choose = -1;

	Paint paint = new Paint();

	/**
	 * Starts 20 dp wide and full height, and is only applied to the view in reflesh.
	 */
	private FrameLayout.LayoutParams layout ;
	
	private Context myCon;
	public SideBar(Context context) {
		super(context);
		layout = new FrameLayout.LayoutParams(
				(int) (20 * g_2.screenDensity),
				FrameLayout.LayoutParams.MATCH_PARENT);
		myCon = context;
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		layout = new FrameLayout.LayoutParams(
				(int) (20 * g_2.screenDensity),
				FrameLayout.LayoutParams.MATCH_PARENT);
		myCon = context;
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layout = new FrameLayout.LayoutParams(
				(int) (20 * g_2.screenDensity),
				FrameLayout.LayoutParams.MATCH_PARENT);
		myCon = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(myCon.getResources().getColor(
					R.color.theme_color_1));
		}
		if(b==null||b.length==0){
			return;
		}
		int height = getHeight();
		int width = getWidth();
		// Integer division: with height 560 and 28 entries each slot is 20 px, and entry i is
		// drawn with its baseline at 20*(i+1)+3.
		int singleHeight = height / b.length;

		for (int i = 0; i < b.length; i++) {
			paint.setAntiAlias(true);
			// Sizes are raw pixels and are not scaled by density.
			paint.setTextSize(26);
			paint.setColor(myCon.getResources().getColor(
					R.color.theme_color_4));
			// 选中的状态
			if (i == choose) {
				paint.setTextSize(36);
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(getNewB(i)) / 2;
			canvas.drawText(getNewB(i), xPos,
					singleHeight * i + singleHeight + 3, paint);
			// reset clears the bold flag and size so the highlight does not carry over to the next
			// entry.
			paint.reset();
		}
	}

	private String getNewB(int i){
		String nowLetter = b[i];
		// The first and last entries always show their text. Interior entries at even indexes show
		// a bullet, so with the default array A, C and E appear while B, D and F become dots.
		if(i>0&&i<b.length-1){
			if(i%2==0){
				nowLetter = "•";
			}
		}
		return nowLetter;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// With height 560, 28 entries and y 75, c = (int)(75*28/560) = 3, which is entry C.
		// Touches above or below the view give out-of-range indexes, which the checks below
		// ignore.
		final int c = (int) (y * b.length / getHeight());

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// The listener is called only when the index changes, and choose is not updated when
			// no listener is set.
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < b.length) {
					listener.onTouchingLetterChanged(b[c], c);
					choose = c;
					invalidate();
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < b.length) {
					listener.onTouchingLetterChanged(b[c], c);
					choose = c;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			showBkg = false;
			choose = -1;
			invalidate();

			break;
		}
		// Returning true consumes every event without calling super, so onTouchEvent is not
		// reached from here.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {

		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
	public void reflesh(ArrayList<MusicListViewAssembly.LetterPosition> list){
		if(list==null||list.size()==0){
			b = new String[0];
			invalidate();
			return;
		}
		
		b = new String[list.size()];
		for(int i = 0; i< list.size();i++){
			String l = list.get(i).getLetter();
			// Labels longer than two characters are cut to their first two.
			if(l!=null&&l.length()>2){
				l = l.substring(0, 2);
			}
			b[i] = l;
		}
		// Width follows the first label only: 20 dp for one character, 40 dp for two, and
		// unchanged if that label is empty.
		if(b!=null&&b.length>0){
			if(b[0].length()>0){
				if(b[0].length()==1){
					layout.width = (int) (20 * g_2.screenDensity);
				}else{
					layout.width = (int) (40 * g_2.screenDensity);
				}
			}
		}
		layout.gravity = Gravity.RIGHT;
		this.setLayoutParams(layout);
		invalidate();
	}
	public void clear(){
		b = new String[0];
		invalidate();
	}
	
	public void close(){
		onTouchingLetterChangedListener = null;
		
	}
}
