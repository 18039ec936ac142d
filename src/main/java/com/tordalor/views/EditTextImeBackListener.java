package com.tordalor.views;

/**
 * Interface to trap the back event in an EditText.
 */
public interface EditTextImeBackListener {

    /**
     * Called when the user has pressed the back button.
     * @param editTextBackEvent the view that received the event
     * @param text the current text
     */
    public void onImeBack(EditTextBackEvent editTextBackEvent, String text);
}
