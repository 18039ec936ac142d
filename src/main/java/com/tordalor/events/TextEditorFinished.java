/*
 * Carries the finished text together with the service string it belongs to.
 */
package com.tordalor.events;

public class TextEditorFinished {

    public String text;
    public String service;

    public TextEditorFinished(String text, String service) {
        this.text = text;
        this.service = service;
    }
}
