/*
 * Builds a compound button by inflating my_button_layout into this frame, filling the label's
 * text, size and colour and the background from XML attributes. While a finger is down on the
 * inner Button it swaps in the pressed colour and background. Touch and click handling both live
 * on that inner Button: the touch listener only restyles and returns false, so the Button still
 * handles the press and fires the listener that setOnClickListener forwards to it. setPressDown
 * applies the same pressed look from code, and that look stays until the next release or cancel on
 * the inner Button.
 */
package com.dravovex.KEF_Remote.GUI.MyWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

/**
 * 自定义按钮类
 *
 */
public class MyButton extends FrameLayout {

    private final String TAG = MyButton.class.getSimpleName();

    private FrameLayout button_layout;
    private Button button_btn;
    private TextView button_text;

    /**
     * Normal and pressed resource ids; init reads them from the attributes, and the touch listener
     * reapplies them on each press and release. Without attributes only these defaults exist, and
     * a background id of 0 clears the background.
     */
    private int buttonBgRs = R.drawable.ic_launcher;
    private int buttonBgRsClick = 0;
    private int buttonTextColorRs = 0;
    private int buttonTextColorRsClick = 0;
    private float buttonTextSize = 16f;

    public MyButton(Context context) {
        super(context);
        init(context, null);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.my_button_layout, this, true);

        button_layout = (FrameLayout) view.findViewById(R.id.button_layout);
        button_btn = (Button) view.findViewById(R.id.button_btn1);
        button_text = (TextView) view.findViewById(R.id.button_text);

        // Attribute values are read and applied only when the view is inflated from XML; the
        // one-argument constructor keeps the layout's own text and look.
        if (attrs != null) {
            TypedArray typearray = context.obtainStyledAttributes(attrs,
                    R.styleable.MyButton);

            String mytext = typearray.getString(R.styleable.MyButton_btnText);
            buttonBgRs = typearray.getResourceId(R.styleable.MyButton_btnBg,
                    R.drawable.ic_launcher);
            buttonBgRsClick = typearray.getResourceId(R.styleable.MyButton_btnBgClick,
                    R.drawable.ic_launcher);
            buttonTextColorRs = typearray.getResourceId(R.styleable.MyButton_btnTextColor,
                    R.drawable.ic_launcher);
            buttonTextColorRsClick = typearray.getResourceId(R.styleable.MyButton_btnTextColorClick,
                    R.drawable.ic_launcher);
            buttonTextSize = typearray.getFloat(R.styleable.MyButton_btnTextSize,
                    16f);

            button_text.setTextSize(buttonTextSize);
            button_text.setText(mytext);
            button_text.setTextColor(getResources().getColor(buttonTextColorRs));
            button_btn.setBackgroundResource(buttonBgRs);
        }

        button_btn.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button_text.setTextColor(getResources().getColor(buttonTextColorRsClick));
                    button_btn.setBackgroundResource(buttonBgRsClick);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button_text.setTextColor(getResources().getColor(buttonTextColorRs));
                    button_btn.setBackgroundResource(buttonBgRs);
                }
                // Returning false leaves the event unconsumed, so the Button's own press and click
                // handling still runs after the restyle.
                return false;
            }
        });

        postInvalidate();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        button_btn.setOnClickListener(onClickListener);
    }

    public void setText(String text){
        this.button_text.setText(text);
    }

    public void setSmallTextSize(){
        this.button_text.setTextSize(13f);
    }

    public final void setText(int resid){
        this.button_text.setText(resid);
    }

    public void setPressDown(){
        button_text.setTextColor(getResources().getColor(buttonTextColorRsClick));
        button_btn.setBackgroundResource(buttonBgRsClick);
    }
}
