/*
 * Takes a photo with the camera through ImageChooserManager, shrinks it into a JPEG file and
 * returns that file's path to the caller. onCreate starts the capture, or after recreation
 * restores it from the saved capture path. onActivityResult hands the camera's result back to the
 * manager, which then calls onImageChosen or onError. createThumbnailAndReturn resizes the
 * picture, writes it to a new temp file, deletes the original and sets a RESULT_OK result with a
 * "photoPath" extra. Every cancel or failure finishes without calling setResult.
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
import com.tordalor.util.BitmapUtil;
import com.tordalor.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MetricPhotoCameraActivity extends BaseActivity implements ImageChooserListener {
    private static final String TAG = "MetricCameraActivity";
    @InjectView(R.id.message) public TextView mMessage;
    private ImageChooserManager mImageChooserManager;
    // path of the picture the camera is writing, kept across recreation
    private String mCapturePath;
    /**
     * The resized JPEG whose absolute path is returned as "photoPath".
     */
    private File mThumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Upload Photo from Camera");
        setContentView(R.layout.activity_camera_status);
        ButterKnife.inject(this);

        // Any exception while setting up or starting the chooser shows a toast and closes the
        // activity.
        try {
            // 294: camera capture chooser type, also used as the request code
            mImageChooserManager = new ImageChooserManager(this, 294);
            mImageChooserManager.setImageChooserListener(this);
            // After recreation, the saved path is handed back to the manager instead of launching
            // the camera a second time.
            if (savedInstanceState != null && savedInstanceState.containsKey("capturePath")) {
                mCapturePath = savedInstanceState.getString("capturePath");
                mImageChooserManager.reinitialize(mCapturePath);
            } else {
                mCapturePath = mImageChooserManager.choose();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error starting image chooser: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a capture that has actually started saves a path.
        if (mCapturePath != null) {
            outState.putString("capturePath", mCapturePath);
        }
    }

    /* Navigation Lifecycle*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the chooser's own request code is processed; any other code
        // also closes the activity.
        if(resultCode == RESULT_OK && requestCode == 294) {
            mMessage.setText("Processing your image. Please wait.");
            mImageChooserManager.submit(requestCode, data);
        } else {
            /* If the user cancels the operation, no options are presented.
             */
            finish();
        }
    }

    /* ImageChooserListener Protocol */
    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        // runOnUiThread moves the work onto the main thread, because it writes files, shows toasts
        // and finishes the activity. A null image simply closes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(chosenImage != null) {
                    createThumbnailAndReturn(chosenImage);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onError(final String reason) {
        // Shows the reason on the main thread and closes the activity with no result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Error: " + reason, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        });
    }

    /**
     * Scales the image so its longer side fits Constants.METRIC_IMAGE_MAX_SIDE. The original is
     * deleted only after the thumbnail is written. If the thumbnail is not created or not written,
     * the original stays and the activity closes with no result.
     */
    private void createThumbnailAndReturn(ChosenImage chosenImage) {
        BitmapUtil bmpUtil = new BitmapUtil();
        File bigImageFile = new File(chosenImage.getFilePathOriginal());
        Bitmap resized = bmpUtil.resizedImageWithMaxSide(bigImageFile.getAbsolutePath(), Constants.METRIC_IMAGE_MAX_SIDE);

        try{
            mThumbnail = createImageFile("thumbnail");
            if(mThumbnail != null  && writeBitmapToFile(resized, mThumbnail)){
                //Clean up big file
                if(bigImageFile.exists()){
                    bigImageFile.delete();
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("photoPath",mThumbnail.getAbsolutePath());
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                finish();
            }
        } catch (Exception ex){
            Log.i(TAG, "Error creating temp file: " + ex.getMessage());
            finish();
        }
    }

    /**
     * Returns what compress reports, at JPEG quality 100. Any exception, including one from a null
     * bitmap, is logged and gives false. The stream is closed in every case, and any error from
     * closing it is ignored.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, File destination){

        boolean result = false;
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(destination);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception ex) {
            Log.i(TAG, String.format("Error writing bitmap to %s: %s", destination.getAbsoluteFile(), ex.getMessage()));
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ignore) {
            }
        }

        return result;
    }

    /**
     * The name prefix is "JPEG_<prefix>_<yyyyMMdd_HHmmss>_". createTempFile adds unique characters
     * before ".jpg", so two thumbnails made in the same second still get different files. It
     * returns null after a toast when there is no storage directory.
     */
    private File createImageFile(String prefix) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = String.format("JPEG_%s_%s_", prefix, timeStamp);
        File storageDir = FileUtil.imageStorageDir(getApplicationContext());
        if(storageDir == null) {
            Toast.makeText(this, "Unable to write thumbnail to storage. Invalid permissions?", Toast.LENGTH_LONG).show();
            return null;
        }

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }
}
