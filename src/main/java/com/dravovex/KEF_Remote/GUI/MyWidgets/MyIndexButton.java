/*
 * Builds a tile-style button from my_index_button_layout with an icon, a title and a second label,
 * and restyles all of them on touch. The touch listener sits on the inflated root, which is this
 * view itself because the layout is attached to it. It returns false, so it only changes
 * appearance. The pressed and released looks use fixed theme colours, and only the two icon ids
 * come from attributes. The layout methods move the icon and title after inflation, and they need
 * both to sit inside a LinearLayout because their params are cast to LinearLayout.LayoutParams.
 */
package com.dravovex.KEF_Remote.GUI.MyWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

/**
 * 自定义按钮类
 *
 */
public class MyIndexButton extends FrameLayout {

    private final String TAG = MyIndexButton.class.getSimpleName();
    /**
     * Kept for dip2px in the layout methods; it is set after init runs, which works because init
     * never reads it.
     */
    private Context context;

    private FrameLayout button_layout_out, button_layout_in;
    private TextView button_icon;
    private TextView button_text;
    private TextView button_text2;

    private int buttonIconRs = 0;
    private int buttonIconRsClick = 0;

    public MyIndexButton(Context context) {
        super(context);
        init(context, null);
        this.context = context;
    }

    public MyIndexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        this.context = context;
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.my_index_button_layout, this, true);

        button_layout_out = (FrameLayout) view.findViewById(R.id.button_layout_out);
        button_layout_in = (FrameLayout) view.findViewById(R.id.button_layout_in);
        button_icon = (TextView) view.findViewById(R.id.button_icon);
        button_text = (TextView) view.findViewById(R.id.button_text);
        button_text2 = (TextView) view.findViewById(R.id.button_text2);

        if (attrs != null) {
            TypedArray typearray = context.obtainStyledAttributes(attrs,
                    R.styleable.MyIndexButton);

            String mytext = typearray.getString(R.styleable.MyIndexButton_idxText);
            String mytext2 = typearray.getString(R.styleable.MyIndexButton_idxText2);
            buttonIconRs = typearray.getResourceId(R.styleable.MyIndexButton_idxIcon,
                    R.drawable.ic_launcher);
            buttonIconRsClick = typearray.getResourceId(R.styleable.MyIndexButton_idxIconClick,
                    R.drawable.ic_launcher);

            button_text.setText(mytext);
            button_text2.setText(mytext2);
            button_icon.setBackgroundResource(buttonIconRs);
        }

        // inflate with attachToRoot true returns this view, so the listener covers the whole tile
        // rather than one child.
        view.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button_text.setTextColor(getResources().getColor(R.color.theme_color_4));
                    button_icon.setBackgroundResource(buttonIconRsClick);
                    button_layout_out.setBackgroundResource(R.color.full_transparent);
                    button_layout_in.setBackgroundResource(R.color.theme_color_10);
                    button_text2.setTextColor(getResources().getColor(R.color.theme_color_6));
                    button_text2.setBackgroundResource(R.color.theme_color_4);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button_text.setTextColor(getResources().getColor(R.color.theme_color_6));
                    button_icon.setBackgroundResource(buttonIconRs);
                    button_layout_out.setBackgroundResource(R.color.full_transparent);
                    button_layout_in.setBackgroundResource(R.color.theme_color_4);
                    button_text2.setTextColor(getResources().getColor(R.color.theme_color_4));
                    button_text2.setBackgroundResource(R.color.theme_color_3);
                }
                return false;
            }
        });

        postInvalidate();
    }

    /**
     * Changes the second label, not the title that the idxText attribute fills.
     */
    public void setText(String text){
        this.button_text2.setText(text);
    }

    public void setSmallIcon(){
    }

    /**
     * A two-line title gets an icon area 90dp tall. Otherwise the title is raised by moving 10dp
     * from its top margin to its bottom margin, which keeps its total vertical space the same.
     * Each call shifts it again, so calling this twice with false raises the title 20dp.
     */
    public void setTitle2LineLayout(boolean Is2line){
        if(Is2line){
            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)button_icon.getLayoutParams();
            LP.height = dip2px(this.context, 90f);
            this.button_icon.setLayoutParams(LP);
        }else{
            LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)button_text.getLayoutParams();

            int leftMargin = LP.leftMargin;
            int rightMargin = LP.rightMargin;
            int topMargin = LP.topMargin;
            int bottomMargin = LP.bottomMargin;

            LP.setMargins(leftMargin, topMargin - dip2px(this.context, 10f), rightMargin, bottomMargin + dip2px(this.context, 10f));

            this.button_text.setLayoutParams(LP);
        }
    }

    /**
     * Combines both two-line changes, setting the icon height to 90dp and moving 15dp of the
     * title's top margin to its bottom margin. This shift also accumulates on repeated calls.
     */
    public void setTitle3LineLayout(){
        LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams)button_icon.getLayoutParams();
        LP.height = dip2px(this.context, 90f);
        this.button_icon.setLayoutParams(LP);

        LinearLayout.LayoutParams LP2 = (LinearLayout.LayoutParams)button_text.getLayoutParams();
        int leftMargin = LP2.leftMargin;
        int rightMargin = LP2.rightMargin;
        int topMargin = LP2.topMargin;
        int bottomMargin = LP2.bottomMargin;

        LP2.setMargins(leftMargin, topMargin - dip2px(this.context, 15f), rightMargin, bottomMargin + dip2px(this.context, 15f));

        this.button_text.setLayoutParams(LP2);
    }

    public void settextup(){
    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 before truncating so the result
     * rounds to the nearest pixel: 10dp at density 1.75 gives 17.5, plus 0.5 is 18.0, stored as
     * 18.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
