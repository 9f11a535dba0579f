package com.galtenor.student.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Cuts the text of an EditText back to maxLen characters as the user types. */
public class MaxLengthWatcher implements TextWatcher {

	private final int maxLen;
	private final EditText editText;

	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			int selection = Math.min(editText.getSelectionEnd(), maxLen);
			s.delete(maxLen, s.length());
			editText.setSelection(Math.max(selection, 0));
		}
	}
}
