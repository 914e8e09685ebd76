/*
 * Narrows TextWatcher to one abstract callback: every text change passes the current text to
 * onTextChange, and the before and after hooks do nothing.
 */
package com.belnovo.wait.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the new text.
 */
public abstract class TextChangeListener implements TextWatcher {
    public abstract void onTextChange(CharSequence s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChange(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
