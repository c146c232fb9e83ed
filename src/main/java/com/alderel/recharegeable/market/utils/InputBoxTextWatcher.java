/*
 * Adapts TextWatcher so that one listener can serve several input fields. Only the after-change
 * event is forwarded, together with the EditText this watcher was built for.
 */
package com.alderel.recharegeable.market.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框文本监听，回调时带上被监听的输入框
 */
public class InputBoxTextWatcher implements TextWatcher {

	public interface TextChangedListener {
		void afterTextChanged(EditText v, Editable s);
	}

	private EditText editText;
	private TextChangedListener listener;

	public InputBoxTextWatcher(EditText editText, TextChangedListener listener) {
		this.editText = editText;
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The listener must be non-null. It runs on every change, including text set from code
		// with setText.
		listener.afterTextChanged(editText, s);
	}
}
