/*
 * Names the service whose text editing was canceled; no text is carried.
 */
package com.tordalor.events;

public class TextEditorCanceled {
    public String service;

    public TextEditorCanceled(String service) {
        this.service = service;
    }
}
