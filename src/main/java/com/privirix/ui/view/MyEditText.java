/*
 * A search box made of an EditText and a clear button, inflated from view_edit_text_clear into
 * this RelativeLayout. Every text change goes to an optional TextChangedLinener and shows the
 * clear button only while there is text. The keyboard's search action, or Enter, calls the
 * listener's doSearchKey.
 */
package com.privirix.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvotix.ui.R;

/**
 * 带X搜索框<br>
 */
public class MyEditText extends RelativeLayout {
	EditText contentEditText;
	ImageButton clearButton;

	/**
	 * The only constructor takes attributes, so the view is meant to be inflated from XML;
	 * initView must run after the inflate so its lookups find the children.
	 */
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_edit_text_clear, this, true);
		initView();
	}

	private TextChangedLinener textChangedLinener;

	public void setTextChangedLinener(TextChangedLinener textChangedLinener) {
		this.textChangedLinener = textChangedLinener;
	}

	/**
	 * Moves the cursor to the end of the new text; s must not be null, since s.length() is called
	 * on it.
	 */
	public void setText(CharSequence s) {
		contentEditText.setText(s);
		contentEditText.setSelection(s.length());
	}

	public String getText() {
		return contentEditText.getText().toString();
	}

	/**
	 * textChangedLinener receives every change, including ones from setText and the clear button;
	 * doSearchKey fires on the search action or Enter.
	 */
	public interface TextChangedLinener {
		void textChangedLinener(CharSequence s);

		void doSearchKey();
	}

	private void initView() {
		clearButton = (ImageButton) findViewById(R.id.edit_text_clear_ib);
		contentEditText = (EditText) findViewById(R.id.edit_text_et);

		contentEditText.setInputType(InputType.TYPE_CLASS_TEXT);

		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which notifies the listener with an
				// empty sequence and hides this button.
				contentEditText.setText("");
			}
		});

		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The listener is optional, so it is checked for null on each change.
				if (textChangedLinener != null) {
					textChangedLinener.textChangedLinener(s);
				}

				if (s != null && s.length() != 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 软键盘搜索键或回车键触发搜索
		contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means the IME sent an action without a key press. Returning true
				// consumes it, so the keyboard does not run its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (textChangedLinener != null) {
						textChangedLinener.doSearchKey();
					}
					return true;
				}
				return false;
			}
		});

	}
}
