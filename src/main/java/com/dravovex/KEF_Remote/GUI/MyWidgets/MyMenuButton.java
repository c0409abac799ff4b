/*
 * Builds a menu entry from my_menu_button_layout with an icon, a label and an optional underline,
 * and highlights the inner Button's background, the label and the icon while it is pressed. The
 * icon ids and the underline flag come from XML attributes, while the pressed colours are fixed
 * theme colours. The touch listener returns false, so the inner Button still handles the press.
 * Callers attach click handling through getButton.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovex.KEFMUO.R;

/**
 * 自定义按钮类
 *
 */
public class MyMenuButton extends FrameLayout {

    private final String TAG = MyMenuButton.class.getSimpleName();

    private FrameLayout button_layout;
    private Button button_btn;
    private ImageView button_icon;
    private TextView button_text;
    private ImageView button_under_line;

    /**
     * Normal and pressed icon ids, swapped in on press and back on release or cancel; they stay 0
     * when no attributes are given.
     */
    private int buttonIconRs = 0;
    private int buttonIconRsClick = 0;

    public MyMenuButton(Context context) {
        super(context);
        init(context, null);
    }

    public MyMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.my_menu_button_layout, this, true);

        button_layout = (FrameLayout) view.findViewById(R.id.button_layout);
        button_btn = (Button) view.findViewById(R.id.button_btn);
        button_icon = (ImageView) view.findViewById(R.id.button_icon);
        button_text = (TextView) view.findViewById(R.id.button_text);
        button_under_line = (ImageView) view.findViewById(R.id.button_under_line);

        if (attrs != null) {
            TypedArray typearray = context.obtainStyledAttributes(attrs,
                    R.styleable.MyMenuButton);

            String mytext = typearray.getString(R.styleable.MyMenuButton_menuText);
            buttonIconRs = typearray.getResourceId(R.styleable.MyMenuButton_menuIcon,
                    R.drawable.ic_launcher);
            buttonIconRsClick = typearray.getResourceId(R.styleable.MyMenuButton_menuIconClick,
                    R.drawable.ic_launcher);
            // The underline shows unless the attribute is set to false; GONE also removes its
            // space from the layout.
            boolean has_under_line = typearray.getBoolean(R.styleable.MyMenuButton_menuUnderLine, true);

            button_text.setText(mytext);
            button_icon.setBackgroundResource(buttonIconRs);
            if(has_under_line) {
                button_under_line.setVisibility(View.VISIBLE);
            }else{
                button_under_line.setVisibility(View.GONE);
            }
        }

        button_btn.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button_text.setTextColor(getResources().getColor(R.color.theme_color_4));
                    // The background is set as a colour here, so release sets a transparent colour
                    // rather than restoring the layout's original background.
                    button_btn.setBackgroundColor(MyMenuButton.this.getResources().getColor(R.color.menubuttoncolor));
                    button_icon.setBackgroundResource(buttonIconRsClick);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button_text.setTextColor(getResources().getColor(R.color.theme_color_6));
                    button_btn.setBackgroundColor(MyMenuButton.this.getResources().getColor(R.color.full_transparent));
                    button_icon.setBackgroundResource(buttonIconRs);
                }
                return false;
            }
        });

        postInvalidate();
    }

    /**
     * Exposes the inner Button, which receives the touches, so callers can attach click listeners
     * where the presses land.
     */
    public Button getButton(){
        return this.button_btn;
    }
}
