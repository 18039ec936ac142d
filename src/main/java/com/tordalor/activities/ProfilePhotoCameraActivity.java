/*
 * Lets the user take a new profile photo with the camera, shrinks it and uploads it as the user's
 * photo. onCreate starts an ImageChooserManager capture, or reattaches to one already in progress
 * after recreation, and onActivityResult hands the camera result back to the manager, which
 * answers through onImageChosen or onError. The chosen image is resized into a thumbnail JPEG that
 * UserPhoto uploads; the reply arrives as a DidUpdateProfilePhoto event on the Otto bus, which
 * deletes both files, stores the new photo URL and returns to the caller. Failures before the
 * upload finish the activity, usually after a toast or a log line.
 */
package com.tordalor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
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
import com.tordalor.api.models.Metric;
import com.tordalor.events.DidUpdateProfilePhoto;
import com.tordalor.util.BitmapUtil;
import com.tordalor.util.PicassoUtil;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfilePhotoCameraActivity extends BaseActivity implements ImageChooserListener {
    private static final String TAG = "ProfileCameraActivity";
    // request code used for the camera capture chooser
    private static final int REQUEST_CAPTURE_PICTURE = 294;
    /**
     * Upload client; its result does not come back from upload() but as the DidUpdateProfilePhoto
     * event handled below.
     */
    private UserPhoto mClient;
    /**
     * Full-size picture written by the camera; deleted when the upload result event arrives.
     */
    private File mPhotoFromCameraFile;
    /**
     * Resized JPEG that is actually uploaded; deleted if writing it fails or when the upload
     * result event arrives.
     */
    private File mThumbnail;
    private Metric mMetric;
    /**
     * Drives the capture flow; created in onCreate and needed again in onActivityResult to process
     * the camera result.
     */
    private ImageChooserManager mImageChooserManager;
    // path of the picture the camera is writing, kept across recreation
    private String mCapturePath;
    /**
     * Action string from the "returnTo" extra; when set, goBackToCaller starts an Intent with this
     * action instead of opening EditProfileActivity.
     */
    private String mReturnToIntent;

    @InjectView(R.id.message)
    public TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Upload Photo from Camera");
        setContentView(R.layout.activity_camera_status);
        ButterKnife.inject(this);

        // store any params forwarded from a previous activity
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("returnTo")) {
                mReturnToIntent = data.getString("returnTo", null);
            }
        }
        mClient = new UserPhoto(getApplicationContext());
        try {
            // The chooser starts as soon as the activity is created. If it throws, a toast is
            // shown and the activity finishes.
            mImageChooserManager = new ImageChooserManager(this, REQUEST_CAPTURE_PICTURE);
            mImageChooserManager.setImageChooserListener(this);
            // When the activity is recreated while the camera is open, the saved path is handed
            // back to the manager instead of launching a second capture, so the picture being
            // taken is still found.
            if (savedInstanceState != null && savedInstanceState.containsKey("capturePath")) {
                mCapturePath = savedInstanceState.getString("capturePath");
                mImageChooserManager.reinitialize(mCapturePath);
            } else {
                // choose() launches the capture and returns the path the camera will write to,
                // which onSaveInstanceState keeps.
                mCapturePath = mImageChooserManager.choose();
            }
        } catch(Exception ex) {
            Toast.makeText(getApplicationContext(), "Error starting image chooser: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only once a capture has started; onCreate checks containsKey before
        // reinitializing.
        if (mCapturePath != null) {
            outState.putString("capturePath", mCapturePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and results for other request codes just end the activity. submit
        // reports back through onImageChosen or onError.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CAPTURE_PICTURE)) {
            mMessage.setText("Processing your image. Please wait.");
            mImageChooserManager.submit(requestCode, data);
        } else {
            finish();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Posted to the UI thread so the file work, toasts, progress spinner and finish() run
        // there, whatever thread the chooser calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    createThumbnailAndUpload(image);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Error: " + reason, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Resizes the original picture, writes it to a new thumbnail file and starts the upload. If
     * the thumbnail cannot be created or written, the activity finishes.
     */
    private void createThumbnailAndUpload(ChosenImage image) {
        mPhotoFromCameraFile = new File(image.getFilePathOriginal());

        BitmapUtil bitmapUtil = new BitmapUtil();
        // The longer side is limited to PROFILE_IMAGE_MAX_SIDE pixels, so the upload stays small
        // whatever the camera resolution.
        Bitmap resized = bitmapUtil.resizedImageWithMaxSide(mPhotoFromCameraFile.getAbsolutePath(), Constants.PROFILE_IMAGE_MAX_SIDE);
        try {
            mThumbnail = createImageFile("thumbnail");
            // The upload starts only when the file was created and compress reported success;
            // otherwise the partly written file is removed.
            if (mThumbnail != null && writeBitmapToFile(resized, mThumbnail)) {
                startProgressSpinner("Uploading", "Please wait.");
                mClient.upload(Settings.getUserId(), mThumbnail);
            } else {
                if (mThumbnail != null) {
                    mThumbnail.delete();
                }
                Toast.makeText(getApplicationContext(), "Error processing your image.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            Log.i(TAG, "Error creating temp file: " + ex.getMessage());
            finish();
        }
    }

    /**
     * Returns true only when compress reports success; exceptions, such as a failed open or a null
     * bitmap, are logged and yield false. The stream is closed in every case, and close errors are
     * ignored because the result is already decided.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 keeps full JPEG quality; the file size is controlled by the resize step
            // instead.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception ex) {
            Log.i(TAG, String.format("Error writing bitmap to %s: %s", file.getAbsoluteFile(), ex.getMessage()));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {}
            }
        }
        return result;
    }

    /**
     * Creates a new empty .jpg in the public Pictures directory, named
     * JPEG_<tag>_<yyyyMMdd_HHmmss>_ plus createTempFile's unique suffix, so two calls in the same
     * second still get distinct files. Throws IOException if the file cannot be created.
     */
    private File createImageFile(String tag) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = String.format("JPEG_%s_%s_", tag, timeStamp);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Opens the caller with the new URL in the "photoUrl" extra, then finishes this activity.
     */
    private void goBackToCaller(String photoURL) {
        Intent intent = null;
        if (mReturnToIntent != null) {
            intent = new Intent(mReturnToIntent);
        } else {
            intent = new Intent(getApplicationContext(), EditProfileActivity.class);
        }
        intent.putExtra("photoUrl", photoURL);
        // CLEAR_TOP brings back an existing instance of the target in the task and drops the
        // activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //----------------------------------------------------------------------------------------------
    // Event Handlers
    //----------------------------------------------------------------------------------------------
    @Subscribe
    public void onDidUpdateProfilePhoto(DidUpdateProfilePhoto event) {
        // Handles the upload reply. Both local image files are deleted first, whether or not the
        // server accepted the photo.
        Log.i(TAG, "onDidUpdateProfilePhoto");
        stopProgressSpinner();
        if (mThumbnail != null && mThumbnail.exists()) {
            mThumbnail.delete();
        }
        if (mPhotoFromCameraFile != null && mPhotoFromCameraFile.exists()) {
            mPhotoFromCameraFile.delete();
        }
        if (event.user != null) {
            // Invalidating the URL makes the image downloader fetch the new picture rather than
            // serve a cached copy for the same address.
            PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext()).invalidate(event.user.photoURL);
            Settings.setPhotoURL(event.user.photoURL);
            goBackToCaller(event.user.photoURL);
        } else {
            // On failure the activity does not finish; only the toast is shown.
            Toast.makeText(getApplicationContext(), "Error updating your profile photo!", Toast.LENGTH_SHORT).show();
        }
    }
}
