/*
 * Picks an image from the device library, shrinks it and uploads it as the user's profile photo.
 * onCreate starts the chooser at once with request code 291; onActivityResult hands a successful
 * result back to the chooser, which reports through onImageChosen or onError. The chosen file is
 * resized, written to a JPEG temp file and uploaded through UserPhoto; the DidUpdateProfilePhoto
 * event then deletes the temp file, refreshes the stored photo URL and returns to the caller.
 * Cancelling the chooser or a chooser error ends the activity.
 */
package com.tordalor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.UserPhoto;
import com.tordalor.events.DidUpdateProfilePhoto;
import com.tordalor.util.BitmapUtil;
import com.tordalor.util.FileUtil;
import com.tordalor.util.PicassoUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileLibraryPhotoPickerActivity extends BaseActivity implements ImageChooserListener {
    private static final String TAG = "ProfilePhotoPicker";

    @InjectView(R.id.message)
    public TextView mMessage;

    private ImageChooserManager mImageChooserManager;
    private UserPhoto mClient;
    /**
     * Null until a temp file is created for an upload; onDidUpdateProfilePhoto deletes the file it
     * points to.
     */
    private File mResizedImageForUpload;
    /**
     * An intent action string; when it is absent, goBackToCaller falls back to
     * EditProfileActivity.
     */
    private String mReturnToIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResizedImageForUpload = null;

        setTitle("Choose a Photo");
        setContentView(R.layout.activity_library_photo_picker);
        ButterKnife.inject(this);
        mClient = new UserPhoto(getApplicationContext());

        Bundle extras = getIntent().getExtras();

        if (null != extras) {
            if (extras.containsKey("returnTo")) {
                mReturnToIntent = extras.getString("returnTo", null);
            }
        }

        // Any exception while starting the chooser is shown with its message and closes the
        // activity, since the screen has nothing else to offer.
        try {
            // 291 is the request code; onActivityResult checks for this same value, so the two
            // must stay equal.
            mImageChooserManager = new ImageChooserManager(this, 291);
            mImageChooserManager.setImageChooserListener(this);
            mImageChooserManager.choose();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error starting image chooser: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not a successful 291, including a cancel, closes the activity.
        if (resultCode == RESULT_OK && requestCode == 291) {
            mMessage.setText("Processing your image. Please wait.");
            // submit lets the chooser process the returned data and report through onImageChosen
            // or onError.
            mImageChooserManager.submit(requestCode, data);
        } else {
            finish();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // The work is posted to the UI thread so the toasts, spinner and finish calls that follow
        // run there; a null image simply closes the activity.
        runOnUiThread(new Runnable() {
            public void run() {
                if (null != chosenImage) {
                    createThumbnailAndUpload(chosenImage);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), "Error: " + reason, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Resizes the original, writes it to a temp JPEG and starts the upload; any exception along
     * the way is logged, shown and closes the activity.
     */
    private void createThumbnailAndUpload(ChosenImage img) {
        File originalImage = new File(img.getFilePathOriginal());
        BitmapUtil bitmapUtil = new BitmapUtil();
        Bitmap resizedBitmap = bitmapUtil.resizedImageWithMaxSide(originalImage.getAbsolutePath(), Constants.PROFILE_IMAGE_MAX_SIDE);

        try {
            mResizedImageForUpload = createImageFile();

            // A null file means no storage directory was available; createImageFile has already
            // shown a toast, and the activity stays open without uploading.
            if (null != mResizedImageForUpload) {
                if (writeBitmapToFile(resizedBitmap, mResizedImageForUpload)) {
                    startProgressSpinner("Uploading", "Please wait.");
                    // The spinner started here is stopped in onDidUpdateProfilePhoto, which also
                    // deletes this temp file.
                    mClient.upload(Settings.getUserId(), mResizedImageForUpload);
                } else {
                    // The partly written file is removed so a failed write leaves nothing behind.
                    mResizedImageForUpload.delete();
                    Toast.makeText(getApplicationContext(), "Error preparing your photo for upload.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "Error creating temp file: " + ex.getMessage());
            Toast.makeText(getApplicationContext(), "Error uploading your photo: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns true only when compress succeeds; any exception is logged and yields false. Quality
     * 100 is the highest JPEG setting, and the stream is closed in finally with close failures
     * ignored.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, File file) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception ex) {
            Log.i(TAG, String.format("Error writing bitmap to %s: %s", file.getAbsoluteFile(), ex.getMessage()));
        } finally {
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException ex) {
            }
        }

        return result;
    }

    private File createImageFile() throws IOException {
        // The prefix becomes JPEG_yyyyMMdd_HHmmss_ and createTempFile adds a unique part before
        // .jpg, so two picks in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = FileUtil.imageStorageDir(getApplicationContext());
        File image = null;

        // Returns null rather than throwing when there is no storage directory, so the caller has
        // to check.
        if (null == storageDir) {
            Toast.makeText(this, "Unable to write thumbnail to storage. Invalid permissions?", Toast.LENGTH_LONG).show();
        } else {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }

        return image;
    }

    /**
     * With a returnTo action the caller is reached by an implicit intent for that action,
     * otherwise EditProfileActivity is opened; the new URL goes along as photoUrl and this screen
     * finishes.
     */
    private void goBackToCaller(String photoURL) {
        Intent launchIntent;

        if (null != mReturnToIntent) {
            launchIntent = new Intent(mReturnToIntent);
        } else {
            launchIntent = new Intent(getApplicationContext(), EditProfileActivity.class);
        }

        launchIntent.putExtra("photoUrl", photoURL);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
        finish();
    }

    @Subscribe
    public void onDidUpdateProfilePhoto(DidUpdateProfilePhoto event) {
        Log.i(TAG, "onDidUpdateProfilePhoto");

        stopProgressSpinner();

        // The temp file is deleted whether or not the upload succeeded, since it was needed only
        // for the upload.
        if (null != mResizedImageForUpload && mResizedImageForUpload.exists()) {
            mResizedImageForUpload.delete();
        }

        if (null != event.user) {
            Picasso picasso = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());
            // invalidate drops Picasso's cached copy for this URL, so screens that show the photo
            // fetch the new image instead of reusing a stale one under the same address.
            picasso.invalidate(event.user.photoURL);
            Settings.setPhotoURL(event.user.photoURL);
            goBackToCaller(event.user.photoURL);
        } else {
            // On failure only a toast is shown and the activity stays open.
            Toast.makeText(getApplicationContext(), "Error updating your profile photo!", Toast.LENGTH_SHORT).show();
        }
    }
}
