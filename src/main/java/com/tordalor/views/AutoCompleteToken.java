package com.tordalor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of one person token (R.layout.autocomplete_person_token) in
 * AutoCompletePersonSearchView. Its selected state reaches its children, so the layout can style
 * a selected token with state lists.
 */
public class AutoCompleteToken extends LinearLayout {

    public AutoCompleteToken(Context context) {
        super(context);
    }

    public AutoCompleteToken(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
