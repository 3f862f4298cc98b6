package com.brimerex.haogames.sdk.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose subclasses only handle the text after each change.
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        onAfterTextChanged(s);
    }

    public abstract void onAfterTextChanged(Editable s);
}
