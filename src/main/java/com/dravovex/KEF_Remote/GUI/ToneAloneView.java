/*
 * Compound view that wraps a progress bar and three text labels inflated from tone_alone. Its
 * setters and getters reach those children, and null checks guard the bar and the left and right
 * labels in case the layout lacks them.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

public class ToneAloneView extends LinearLayout{
	
	private static final String TAG = "ToneAloneView";
	
	private LinearLayout toneAloneZone;
	private ProgressBar aloneTone;
	private TextView ToneLeftText;
	private TextView ToneMidText;
	private TextView ToneRightText;
	
	public ToneAloneView(Context context) {
		super(context);
		init(context);
	}
	
	public ToneAloneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// initialize data by context and attributeSet		
		init(context);
	}
	
	private void init(Context context) {
		// With attachToRoot true, the layout's children are added under this LinearLayout, which
		// is why the findViewById calls below search this view directly.
		LayoutInflater.from(context).inflate(R.layout.tone_alone, this, true);
				
		toneAloneZone = (LinearLayout)findViewById(R.id.toneAloneZone);
		aloneTone = (ProgressBar)findViewById(R.id.aloneTone);
		ToneLeftText = (TextView)findViewById(R.id.ToneLeftText);
		ToneMidText = (TextView)findViewById(R.id.ToneMidText);
		ToneRightText = (TextView)findViewById(R.id.ToneRightText);
		
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
	}	
	
	// 获取进度值
	public int getToneValue() {
		// Returns 0 when no bar was found, which reads the same as an empty bar.
		if(aloneTone != null) {
			return aloneTone.getProgress();
		}
		return 0;
	}
	
	// 设置进度值
	public void setToneValue(int value) {
		if(aloneTone != null) {
			// ProgressBar clamps the value into 0..max; for example, with max 100 a value of 150
			// shows as 100.
			aloneTone.setProgress(value);
		}		
	}
	
	public void setToneLeftText(String txt){
		if(ToneLeftText != null){
			ToneLeftText.setText(txt);
		}
	}
	public void setToneRightText(String txt){
		if(ToneRightText != null){
			ToneRightText.setText(txt);
		}
	}
	
	// 返回View
	public LinearLayout getToneAloneZone(){
		return toneAloneZone;
	}
	
	// 返回 Tone控件
	public ProgressBar getAloneTone(){
		return aloneTone;
	}
	
	// 返回 控件
	public TextView getToneLeftText() {
		return ToneLeftText;
	}
	public TextView getToneMidText() {
		return ToneMidText;
	}
	public TextView getToneRightText() {
		return ToneRightText;
	}
}
