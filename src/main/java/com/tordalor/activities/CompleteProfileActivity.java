package com.tordalor.activities;

import android.os.Bundle;
import android.view.View;

import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.DidSaveUser;
import com.squareup.otto.Subscribe;

/**
 * The dashboard's prompt to add a profile photo and an e-mail address, started with the signed-in
 * user in "user". The photo pickers come back through the RETURN_TO_COMPLETE_PROFILE action with
 * only "photoUrl", so the user then comes from Settings. The prompt is marked shown at once, so
 * the dashboard asks only once.
 */
public class CompleteProfileActivity extends EditProfileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Complete Your Profile");
        Settings.setHasShownProfilePrompt();

        findViewById(R.id.intro).setVisibility(View.VISIBLE);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("user")) {
            ServerUser user = extras.getParcelable("user");
            showUser(user, user.photoURL);
        }
    }

    @Override
    protected String returnTo() {
        return Constants.RETURN_TO_COMPLETE_PROFILE;
    }

    /**
     * Otto finds only the methods a class declares itself, so the inherited handler is declared
     * again here.
     */
    @Subscribe
    @Override
    public void onDidSaveUser(DidSaveUser event) {
        super.onDidSaveUser(event);
    }
}
