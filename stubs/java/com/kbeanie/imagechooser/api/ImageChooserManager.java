/*
 * Stand-in for kbeanie image-chooser's ImageChooserManager (com.kbeanie.imagechooser.api),
 * replacing the image-chooser library. The chooser type is also the request code: 291 picks from
 * the gallery, 294 takes a camera picture. choose() starts that activity for result; submit()
 * copies the picked picture (or takes the camera's file) as a file of the app and tells the
 * listener, on the calling thread.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int REQUEST_PICK_PICTURE = 291;
    private static final int REQUEST_CAPTURE_PICTURE = 294;

    private final Activity mActivity;
    private final int mChooserType;
    private final String mFolderName;
    private ImageChooserListener mListener;
    private String mFilePath;

    public ImageChooserManager(Activity activity, int chooserType) {
        this(activity, chooserType, "imagechooser", true);
    }

    /** Pictures go to the folder of that name in the app's files; no thumbnails are made. */
    public ImageChooserManager(Activity activity, int chooserType, String folderName, boolean shouldCreateThumbnails) {
        mActivity = activity;
        mChooserType = chooserType;
        mFolderName = folderName;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        mListener = listener;
    }

    /**
     * Starts the gallery or the camera. Returns the file the camera will write, which the caller
     * keeps for reinitialize; null for the gallery.
     */
    public String choose() throws IOException {
        Intent intent;
        if (mChooserType == REQUEST_CAPTURE_PICTURE) {
            mFilePath = newImageFile().getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        } else {
            mFilePath = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        mActivity.startActivityForResult(intent, mChooserType);
        return mFilePath;
    }

    /** Gives back the camera file of a choose() made before the activity was recreated. */
    public void reinitialize(String filePath) {
        mFilePath = filePath;
    }

    public void submit(int requestCode, Intent data) {
        Uri uri = (data != null) ? data.getData() : null;
        try {
            if (requestCode == REQUEST_CAPTURE_PICTURE && mFilePath != null
                    && new File(mFilePath).length() > 0) {
                mListener.onImageChosen(new ChosenImage(mFilePath));
            } else if (uri != null) {
                mListener.onImageChosen(new ChosenImage(copyToAppFile(uri).getAbsolutePath()));
            } else {
                mListener.onError("No image was returned");
            }
        } catch (IOException e) {
            mListener.onError(e.getMessage());
        }
    }

    private File copyToAppFile(Uri uri) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        File file = newImageFile();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    /**
     * A new file in the app's external files (where the camera app can write it), or in its
     * internal files when there is no external storage.
     */
    private File newImageFile() throws IOException {
        File dir = mActivity.getExternalFilesDir(mFolderName);
        if (dir == null) {
            dir = new File(mActivity.getFilesDir(), mFolderName);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
