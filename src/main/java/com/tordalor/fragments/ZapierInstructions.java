/*
 * Shows an untitled dialog with a logo and three buttons. Two buttons each open a fixed web
 * address through a view intent and then dismiss the dialog; the third only dismisses it. Views
 * are bound with ButterKnife before the click listeners are attached.
 */
package com.tordalor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;

public class ZapierInstructions extends BaseDialogFragment {
	
    private static final String TAG = "ZapierInstructions";
    
    @InjectView(R.id.logo) ImageView mLogo;
    @InjectView(R.id.popular) Button mPopular;
    @InjectView(R.id.create_new_recipe) Button mCreateNew;
    @InjectView(R.id.do_it_later) Button mDoItLater;


	public static ZapierInstructions newInstance() {
		return new ZapierInstructions();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // A window feature must be requested before the dialog's content is set, so this comes
        // ahead of inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        View rootView = inflater.inflate(R.layout.fragment_zapier_instructions, container, false);
        // Must run before the listeners below, since the button fields are null until injected.
        ButterKnife.inject(this, rootView);
        
        
        mPopular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchPopularBrowser();
			}
		});
        
        mCreateNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCreateNewRecipe();
			}
		});
        
        mDoItLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        return rootView;
	}
	
	/**
	 * Starts the browser activity first and then closes the dialog.
	 */
	private void launchPopularBrowser() {
		String URL = "https://zapier.com/zapbook/numerous/";
        openUrl(URL);
        dismiss();
	}

	private void launchCreateNewRecipe() {
		String URL = "https://zapier.com/app/editor";
        openUrl(URL);
        dismiss();
	}
	
	/**
	 * startActivity raises ActivityNotFoundException when no installed app handles a view intent
	 * for the address.
	 */
	private void openUrl(String URL) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(URL));
		startActivity(i);	
	}

}
