/*
 * Test screen whose single button opens a Facebook share dialog for a fixed link. Two helper
 * methods swap a landscape or portrait fragment into R.id.content, each under its own tag.
 */
package com.tordalor.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tordalor.R;
import com.tordalor.fragments.SandboxLandscapeFragment;
import com.tordalor.fragments.SandboxPortraitFragment;

public class SandboxActivity extends BaseActionBarActivity {
    private final static String TAG = "SandboxActivity";

    private Button button;
    private ShareDialog mFacebookShareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Numerous");
        setContentView(R.layout.activity_sandbox_2);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookShare();
            }
        });


    }

    /**
     * A new ShareDialog is built on each tap. The content is shown only if canShow reports that
     * link sharing is available; otherwise the tap does nothing.
     */
    private void facebookShare() {
        mFacebookShareDialog = new ShareDialog(SandboxActivity.this);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle("Some Title")
                    .setContentDescription("A fabulous description");
            builder.setContentUrl(Uri.parse("http://foo.com"));
            mFacebookShareDialog.show(builder.build());
        }
    }

    /**
     * Removes any fragment already tagged "landscape" before adding a fresh one, so repeated calls
     * keep a single instance under that tag. Each change is a separate commit that is kept off the
     * back stack, so Back does not undo it.
     */
    private void embedLandscape() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("landscape");
        if (fragment != null) {
            Log.i(TAG, "** taco: removing existing landscape fragment");
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.content, new SandboxLandscapeFragment(), "landscape").disallowAddToBackStack().commit();
    }

    /**
     * Same replacement pattern as embedLandscape, using the "portrait" tag; a landscape fragment
     * that is already present is left in place.
     */
    private void embedPortrait() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("portrait");
        if (fragment != null) {
            Log.i(TAG, "** taco: removing existing portrait fragment");
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.content, new SandboxPortraitFragment(), "portrait").disallowAddToBackStack().commit();
    }
}
