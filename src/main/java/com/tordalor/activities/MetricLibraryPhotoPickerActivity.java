/*
 * Lets the user pick a library photo and returns a resized JPEG copy of it to the caller. onCreate
 * starts the image chooser at once. Its result arrives in onActivityResult and is passed to the
 * chooser manager, which calls back onImageChosen or onError. A chosen image is run through
 * BitmapUtil with the METRIC_IMAGE_MAX_SIDE limit and written as a temp JPEG in the app's image
 * directory, and that file's path is set as the result extra before finishing. The chooser's media
 * path is kept in instance state so a new manager can be rebuilt from it.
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

public class MetricLibraryPhotoPickerActivity extends BaseActivity implements ImageChooserListener {
    private static final String TAG = "MetricPhotoPicker";

    // Chooser type passed to ImageChooserManager, also used as the request code
    private static final int REQUEST_PICK_PICTURE = 291;

    /**
     * Path returned by choose(); it is saved under media_path so reinitializeImageChooser can pass
     * it to a new manager.
     */
    private String mFilePath;

    private ImageChooserManager mImageChooserManager;

    private File mResizedImageForUpload = null;

    @InjectView(R.id.message)
    public TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Choose a Photo");

        setContentView(R.layout.activity_library_photo_picker);
        ButterKnife.inject(this);

        try {
            mImageChooserManager = new ImageChooserManager(this, REQUEST_PICK_PICTURE);
            mImageChooserManager.setImageChooserListener(this);
            mFilePath = mImageChooserManager.choose();
        } catch (Exception e) {
            // On failure a toast is shown, and the activity finishes.
            Toast.makeText(getApplicationContext(),"Error starting image chooser: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("media_path", mFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        if (savedInstanceState != null && savedInstanceState.containsKey("media_path")) {
            mFilePath = savedInstanceState.getString("media_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void reinitializeImageChooser() {
        // Built only when no manager exists as a result arrives, and it receives the path saved
        // before the activity was recreated.
        mImageChooserManager = new ImageChooserManager(this, REQUEST_PICK_PICTURE, "numerous", true);
        mImageChooserManager.setImageChooserListener(this);
        mImageChooserManager.reinitialize(mFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancel, a failure or any other request code finishes without setResult, so the caller
        // gets RESULT_CANCELED.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_PICTURE) {
            mMessage.setText("Processing your image. Please wait.");
            if (mImageChooserManager == null) {
                reinitializeImageChooser();
            }
            mImageChooserManager.submit(requestCode, intent);
        } else {
            finish();
        }
    }


    @Override
    public void onImageChosen(final ChosenImage image) {
        // runOnUiThread keeps the toast, the file work and finish on the UI thread whatever thread
        // the chooser calls back from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(image != null) {
                    createThumbnailAndReturn(image);
                } else {
                    // A null image ends the activity with no result, which the caller sees as
                    // cancelled.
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
                Log.i(TAG, "Image Picking Error: " + reason);
                String msg = "Sorry, that image could not be processed. Try another?";
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                finish();

            }
        });
    }

    private void createThumbnailAndReturn(ChosenImage image) {
        // Works from the chosen file's original path.
        File mediaFile = new File(image.getFilePathOriginal());
        BitmapUtil bitmapUtil = new BitmapUtil();
        int maxImageSide = Constants.METRIC_IMAGE_MAX_SIDE;
        Bitmap sized = bitmapUtil.resizedImageWithMaxSide(mediaFile.getAbsolutePath(), maxImageSide);

        try {
            mResizedImageForUpload = createImageFile();
            // The result is set and the activity closed only when the file exists and the JPEG was
            // written. Otherwise, unless an exception is thrown, it stays open showing the processing message.
            if( null != mResizedImageForUpload && writeBitmapToFile(sized, mResizedImageForUpload)) {
                Intent i = new Intent();

                // The caller reads the written file's absolute path from the photoPath extra.
                i.putExtra("photoPath", mResizedImageForUpload.getAbsolutePath());
                setResult(RESULT_OK, i);
                finish();
            }
        } catch (Exception ex) {
            // An IOException from createImageFile ends here; the toast and finish end the pick
            // with no result set.
            Log.i(TAG, "Error creating temp file: " + ex.getMessage());
            Toast.makeText(getApplicationContext(), "Sorry, that image could not be processed. Try another?", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean writeBitmapToFile(Bitmap bitmap, File file) {
        boolean isWritten = false;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // 100 is the highest JPEG quality
            isWritten = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (Exception e) {
            // Any exception here, including one from a null bitmap, is logged and leaves isWritten
            // false.
            Log.i(TAG,String.format("Error writing bitmap to %s: %s", file.getAbsoluteFile(), e.getMessage()));
        } finally {
            // The stream is closed even when compress fails; an error from close is ignored and
            // does not change the returned flag.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return isWritten;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a unique string between this prefix and .jpg, so two picks in the
        // same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = null;

        storageDir = FileUtil.imageStorageDir(getApplicationContext());

        // handle permission issues ....
        File image = null;
        // Returns null after the toast when no storage directory is available.
        if (storageDir == null) {
            Toast.makeText(getApplicationContext(), "Unable to store image. Invalid permissions?", Toast.LENGTH_LONG).show();
        } else {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        }

        return image;
    }
}
