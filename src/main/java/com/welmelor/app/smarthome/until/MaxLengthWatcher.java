/*
 * Caps an EditText's length from a TextWatcher by trimming the Editable after each change.
 */
package com.welmelor.app.smarthome.until;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText's text to at most maxLen characters, cutting what is typed beyond.
 */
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
            // The delete changes the text and calls this method again, but then the length equals
            // maxLen and nothing happens. For example, with maxLen 8, pasting 12 characters keeps
            // the first 8 with the cursor at the end.
            s.delete(maxLen, s.length());
            editText.setSelection(maxLen);
        }
    }
}
