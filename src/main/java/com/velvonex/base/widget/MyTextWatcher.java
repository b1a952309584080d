package com.velvonex.base.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only care about onTextChanged.
 */
public abstract class MyTextWatcher implements TextWatcher {

    /**
     * Left empty so that subclasses implement only onTextChanged, which stays abstract.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
