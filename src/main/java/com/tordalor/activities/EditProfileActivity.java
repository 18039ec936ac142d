package com.tordalor.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.DidSaveUser;
import com.tordalor.fragments.ChooseProfilePhotoPrompt;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

/**
 * Lets the signed-in user change the profile photo and e-mail address. The photo pickers come
 * back here (CLEAR_TOP, so a new instance) with the new photo in "photoUrl".
 */
public class EditProfileActivity extends BaseActionBarActivity {

    private static final String TAG = "EditProfileActivity";

    protected ImageView mAvatar;
    protected EditText mEmail;

    private User mUserClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Profile");
        setContentView(R.layout.activity_edit_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAvatar = (ImageView) findViewById(R.id.avatar);
        mEmail = (EditText) findViewById(R.id.email);
        mUserClient = new User(getApplicationContext());

        // The pickers have already stored the new URL in Settings; "photoUrl" is the same value.
        String photoUrl = Settings.getPhotoURL();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("photoUrl")) {
            photoUrl = extras.getString("photoUrl");
        }
        showUser(Settings.getUser(), photoUrl);

        View.OnClickListener choosePhoto = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseProfilePhotoPrompt.newInstance(returnTo())
                        .show(getSupportFragmentManager(), "photo");
            }
        };
        mAvatar.setOnClickListener(choosePhoto);
        findViewById(R.id.change_photo).setOnClickListener(choosePhoto);
    }

    /**
     * The intent action the photo pickers return to; null sends them back to this screen.
     */
    protected String returnTo() {
        return null;
    }

    protected void showUser(ServerUser user, String photoUrl) {
        if (user != null) {
            mEmail.setText(user.email);
        }

        PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext())
                .load(TextUtil.isBlank(photoUrl) ? null : photoUrl)
                .placeholder(R.drawable.ic_profile)
                .fit()
                .into(mAvatar);
    }

    // Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Actions

    public void save() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

        String email = mEmail.getText().toString().trim();
        if (TextUtil.isBlank(email)) {
            Toast.makeText(getApplicationContext(), "Please enter an e-mail address.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the e-mail is sent; the other fields stay null and are left out of the request.
        User.UpdateBody body = new User.UpdateBody();
        body.email = email;

        startProgressSpinner("Saving Profile", "Please wait.");
        mUserClient.update(Settings.getUserId(), body);
    }

    // Events

    @Subscribe
    public void onDidSaveUser(DidSaveUser event) {
        Log.i(TAG, "onDidSaveUser");
        stopProgressSpinner();

        if (event.user == null) {
            AlertUtil.createModalAlert(this, event.error).show();
        } else {
            Settings.setEmail(event.user.email);
            Toast.makeText(getApplicationContext(), "Profile saved.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
