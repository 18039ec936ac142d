/*
 * A token input field whose tokens are ServerUser objects, each drawn as an inflated token layout
 * showing the user's userName.
 */
package com.tordalor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordalor.R;
import com.tordalor.api.models.ServerUser;
import com.tokenautocomplete.TokenCompleteTextView;

public class AutoCompletePersonSearchView extends TokenCompleteTextView<ServerUser> {
    @Override
    protected View getViewForObject(ServerUser user) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout parameters, with attachment off; the layout's root
        // must be an AutoCompleteToken or the cast fails.
        AutoCompleteToken view = (AutoCompleteToken) inflater.inflate(R.layout.autocomplete_person_token, (ViewGroup) getParent(), false);
        ((TextView)view.findViewById(R.id.name)).setText(user.userName);

        return view;
    }

    @Override
    protected ServerUser defaultObject(String completionText) {
        return null;
    }

    public AutoCompletePersonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
