/*
 * Shows a dialog with three choices: open a recipe search page, open a login page, or close.
 * onCreateView wires each button. Both link choices go through openUrl and then dismiss the
 * dialog, and the third button only dismisses it.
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

public class IFTTTInstructions extends BaseDialogFragment {

    private static final String TAG = "IFTTTInstructions";

    @InjectView(R.id.logo) ImageView mLogo;
    @InjectView(R.id.popular) Button mPopular;
    @InjectView(R.id.create_new_recipe) Button mCreateNew;
    @InjectView(R.id.do_it_later) Button mDoItLater;

    public IFTTTInstructions() {
    }

    public static IFTTTInstructions newInstance() {
        return new IFTTTInstructions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // A window feature has to be requested before the dialog's content is set, so the title
        // bar is removed before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_ifttt_instructions, container, false);
        ButterKnife.inject(this, rootView);

        mPopular.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                launchPopularBrowser();
            }
        });

        mCreateNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                launchCreateNewRecipe();
            }
        });

        mDoItLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    private void launchPopularBrowser() {
        // The search query is fixed in the URL, so this button always opens the same results page.
        String url = "https://ifttt.com/recipes/search?q=numerous";
        openUrl(url);
        dismiss();
    }

    private void launchCreateNewRecipe() {
        String url = "https://ifttt.com/login";
        openUrl(url);
        dismiss();
    }

    /**
     * Builds an implicit view intent, so whichever installed app handles the link, usually a
     * browser, opens it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
