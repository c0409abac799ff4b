package com.dravovex.KEF_Remote.GUI;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The search field of SearchPage: the search icon and the text box in one row.
 */
public class SearchBar extends LinearLayout {

	private ImageView search_icon;
	private EditText editText;

	public SearchBar(Context context) {
		super(context);
		init(context);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		search_icon = new ImageView(context);
		search_icon.setImageResource(android.R.drawable.ic_menu_search);
		addView(search_icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		editText = new EditText(context);
		editText.setSingleLine(true);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// the search key is handled by SearchPage's OnEditorActionListener
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public EditText getEditText() {
		return editText;
	}

	public ImageView getSearchIcon() {
		return search_icon;
	}
}
