/*
 * Declares a dialog fragment subclass that adds no members of its own.
 */
package com.tordalor.fragments;

public class PhotoFromCamera extends BaseDialogFragment {
}
