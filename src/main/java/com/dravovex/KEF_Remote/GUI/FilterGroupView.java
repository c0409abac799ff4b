/*
 * A row of fourteen FilterAloneView sliders, labelled 1 to 14 along the bottom and inflated from
 * one layout. The views are gathered into toneArray in label order so that setToneValue can drive
 * them by index. One filter can be marked: it shows its value as secondary progress, while every
 * other slider shows primary progress.
 */
package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dravovex.KEFMUO.R;

public class FilterGroupView extends FrameLayout {

	private static final String TAG = "FilterGroupView";
	private FilterAloneView Tone1, Tone2, Tone3, Tone4, Tone5, Tone6, Tone7,
			Tone8, Tone9, Tone10, Tone11, Tone12, Tone13, Tone14;
	private FilterAloneView[] toneArray;
	private Drawable dBlue, dRed;

	public FilterGroupView(Context context) {
		super(context);
		init(context);
	}

	public FilterGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.filter_group, this, true);

		Tone1 = (FilterAloneView) findViewById(R.id.Tone1);
		Tone2 = (FilterAloneView) findViewById(R.id.Tone2);
		Tone3 = (FilterAloneView) findViewById(R.id.Tone3);
		Tone4 = (FilterAloneView) findViewById(R.id.Tone4);
		Tone5 = (FilterAloneView) findViewById(R.id.Tone5);
		Tone6 = (FilterAloneView) findViewById(R.id.Tone6);
		Tone7 = (FilterAloneView) findViewById(R.id.Tone7);
		Tone8 = (FilterAloneView) findViewById(R.id.Tone8);
		Tone9 = (FilterAloneView) findViewById(R.id.Tone9);
		Tone10 = (FilterAloneView) findViewById(R.id.Tone10);
		Tone11 = (FilterAloneView) findViewById(R.id.Tone11);
		Tone12 = (FilterAloneView) findViewById(R.id.Tone12);
		Tone13 = (FilterAloneView) findViewById(R.id.Tone13);
		Tone14 = (FilterAloneView) findViewById(R.id.Tone14);

		// The array order must match the labels, because setToneValue maps value index i to
		// toneArray[i - 1].
		toneArray = new FilterAloneView[14];

		toneArray[0] = Tone1;
		toneArray[1] = Tone2;
		toneArray[2] = Tone3;
		toneArray[3] = Tone4;
		toneArray[4] = Tone5;
		toneArray[5] = Tone6;
		toneArray[6] = Tone7;
		toneArray[7] = Tone8;
		toneArray[8] = Tone9;
		toneArray[9] = Tone10;
		toneArray[10] = Tone11;
		toneArray[11] = Tone12;
		toneArray[12] = Tone13;
		toneArray[13] = Tone14;

		// 底部标签从 1 开始编号
		int index = 1;
		for (FilterAloneView f : toneArray) {
			f.getFilterToneBtmText().setText(index + "");
			index++;
		}

		this.postInvalidate();
	}

	/**
	 * mToneValue is read from index 1, and entry i drives the slider labelled i; entry 0 is
	 * ignored. It must hold at most 15 entries, or toneArray is indexed past its end, and with
	 * fewer entries the higher sliders are left unchanged. Example: with 15 values and
	 * mAntiFeedbackFilterIndex 3, slider "3" shows mToneValue[3] as secondary progress and the
	 * other thirteen use primary progress. An index of 0 or above 14 matches no slider, so all of
	 * them use primary progress.
	 */
	public void setToneValue(int mToneValue[], int mAntiFeedbackFilterIndex) {
		for (int i = 1; i < mToneValue.length; i++) {
			if (mAntiFeedbackFilterIndex == i) {
				toneArray[i - 1].setSecondaryProgress(mToneValue[i]);
			} else {
				toneArray[i - 1].setProgress(mToneValue[i]);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

}
