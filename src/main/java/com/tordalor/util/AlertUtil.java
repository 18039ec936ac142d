package com.tordalor.util;

import android.app.AlertDialog;
import android.content.Context;

import com.tordalor.R;
import com.tordalor.api.NumerousError;

/**
 * Builds modal alerts with a single OK button. Callers call show() on the result.
 */
public class AlertUtil {

    /**
     * Title and text come from the error's message. An error that has no message (ErrorBusy,
     * NetworkingNotAllowed, ServerTimeout, or no error at all) still gets a generic alert.
     */
    public static AlertDialog createModalAlert(Context ctx, NumerousError error) {
        NumerousError.Message message = (error != null) ? error.messageForError() : null;
        if (message == null) {
            message = new NumerousError.Message("Oops, something went wrong.", "Please try again.");
        }
        return createModalAlert(ctx, message.title, message.explanation);
    }

    public static AlertDialog createModalAlert(Context ctx, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_dialog_ok, null);
        return builder.create();
    }
}
