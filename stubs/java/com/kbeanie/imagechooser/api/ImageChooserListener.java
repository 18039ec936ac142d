/*
 * Stand-in for kbeanie image-chooser's ImageChooserListener (com.kbeanie.imagechooser.api),
 * replacing the image-chooser library: the outcome of ImageChooserManager.submit.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
