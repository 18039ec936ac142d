/*
 * Shows a centered "Landscape" label, built in code rather than inflated, as the fragment's whole
 * content.
 */
package com.tordalor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Developer sandbox: placeholder content for the landscape layout.
 */
public class SandboxLandscapeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The label is created from the activity context, which is available here because
        // onCreateView runs only while the fragment is attached.
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setText("Landscape");
        return view;
    }
}
