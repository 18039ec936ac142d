/*
 * Shows the API key stored in Settings with two actions: copying the key to the clipboard and
 * opening the API documentation URL in another app. onCreate sets the layout, binds the views with
 * ButterKnife, installs the toolbar as the action bar, then fills in the key and wires both click
 * listeners.
 */
package com.tordalor.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.Settings;

public class DeveloperInfoActivity extends BaseActionBarActivity {

    private static final String TAG = "DeveloperInfoActivity";

    @InjectView(R.id.copy_action)
    public TextView mCopyAction;

    @InjectView(R.id.link_to_docs)
    public TextView mLinkToDocs;

    @InjectView(R.id.api_key)
    public TextView mApiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_info);
        // Must follow setContentView, since binding looks up views in the inflated layout.
        ButterKnife.inject(this);
        setTitle("Developer Info");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Read once and captured as final, so the copy action always places the key shown at
        // creation, even if the stored value later changes.
        final String apiKey = Settings.getUserApiKey();

        mApiKey.setText(apiKey);


        mCopyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label api_key only describes the clip; the key itself is the clip text.
                ClipData clip = ClipData.newPlainText("api_key", apiKey);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "API key copied to clipboard.", Toast.LENGTH_SHORT).show();
            }
        });

        mLinkToDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = getResources().getString(R.string.link_to_api_documentation);
                // ACTION_VIEW hands the documentation URL to whichever installed app handles it,
                // usually a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });


    }
}
