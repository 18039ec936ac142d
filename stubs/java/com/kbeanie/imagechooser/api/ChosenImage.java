/*
 * Stand-in for kbeanie image-chooser's ChosenImage (com.kbeanie.imagechooser.api), replacing the
 * image-chooser library: the path of the app's own copy of the chosen picture.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String mFilePathOriginal;

    public ChosenImage(String filePathOriginal) {
        mFilePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return mFilePathOriginal;
    }
}
