/*
 * One vertical slider with a caption below it, inflated from a layout into this frame. Callers
 * show a value as either the primary or the secondary progress of the bar. Each setter clears the
 * other, so after any call at most one of the two is nonzero. The getters expose the bar and the
 * caption so the parent can label them or listen to them.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

public class FilterAloneView extends FrameLayout {
	
	private static final String TAG = "FilterAloneView";
	private VerticalSeekBar Tone;
	private TextView ToneBtmText;

	public FilterAloneView(Context context) {
		super(context);
		init(context);
	}

	public FilterAloneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.filter_alone, this, true);
		Tone = (VerticalSeekBar) findViewById(R.id.filterTone);
		ToneBtmText = (TextView) findViewById(R.id.filterToneBtmText);
		this.postInvalidate();
	}

	public void setProgress(int progress) {
		Tone.setProgress(progress);
		Tone.setSecondaryProgress(0);
	}

	public void setSecondaryProgress(int secondaryProgress) {
		Tone.setProgress(0);
		Tone.setSecondaryProgress(secondaryProgress);
	}

	public VerticalSeekBar getFilterTone() {
		return Tone;
	}

	public TextView getFilterToneBtmText() {
		return ToneBtmText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}
}
