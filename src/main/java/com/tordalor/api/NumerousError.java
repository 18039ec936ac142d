/*
 * Wraps either a RestError or a chosen ErrorType and turns it into a title and explanation for
 * display, logging each result. When built from a RestError, its HTTP status picks the ErrorType
 * through errorForHTTPStatus. messageForError then chooses the text by that type, falling back to
 * the status code and server message. logErrorWithTitle formats a Message together with its type,
 * logs it, and is used by both messageForError and toString.
 */
package com.tordalor.api;

import android.util.Log;

import com.tordalor.Constants;

public class NumerousError {
    private static final String TAG = "NumerousError";

    /**
     * Null when built from an ErrorType or with no arguments; httpCode then reports -1.
     */
    private RestError mRestError;

    /**
     * Set from the status in the RestError constructor, or given directly; stays null for the
     * empty constructor or a null RestError.
     */
    public ErrorType mErrorType;

    public NumerousError(){

    }

    public NumerousError(RestError error){
        this.mRestError = error;

        if (mRestError != null){
            this.mErrorType = errorForHTTPStatus(mRestError.statusCode);
        }
    }

    /**
     * Returns -1 rather than 0 when there is no RestError, so a wrapped failure without a response
     * (status 0) can be told apart from no wrapped error at all.
     */
    public int httpCode() {
        return (this.mRestError != null) ? this.mRestError.statusCode : -1;
    }

    public ErrorType type() {
        return this.mErrorType;
    }

    public NumerousError(ErrorType type) {
        this.mErrorType = type;
    }

    @Override
    public String toString() {
        // messageForError logs its own line unless it returns early, so one call can write two log
        // entries; the returned string is the second, formatted line.
        return logErrorWithTitle(messageForError(), this.mErrorType);
    }

    /**
     * Returns null without logging for ErrorBusy and NetworkingNotAllowed. ServerTimeout also
     * returns null, but is still logged with an empty title. A null type with no RestError reaches
     * the generic final branch.
     */
    public Message messageForError() {
        Message message = null;

        // Don't display any alert for these errors
        if ((this.mErrorType == ErrorType.ErrorBusy) ||
                (this.mErrorType == ErrorType.NetworkingNotAllowed)) {
            return message;
        }

        if (this.mErrorType == ErrorType.AccountSuspended) {
            String title = "Account Suspended";
            String explanation = "Your account has been suspended. Contact support@app.example for more information.";
            message = new Message(title, explanation);

        } else if (this.mErrorType == ErrorType.ServerTimeout) {
            /* no-op */

        } else if (this.mErrorType == ErrorType.NetworkUnavailable) {
            message = new Message("The Internet connection appears to be offline.", "");

        } else if (this.mRestError != null) {
            String title = "Oops, the server returned an error.";
            // A 404 whose server message is Not Found gives the explanation 404: Not Found. When
            // the RestError came from RestCallback, the message is the raw response body.
            String explanation = String.format("%d: %s", this.mRestError.statusCode, this.mRestError.message);
            message = new Message(title, explanation);

        } else {
            message = new Message("Oops, the server returned an error.", "");
        }

        logErrorWithTitle(message, mErrorType);

        return message;
    }

    /**
     * Unlisted codes fall to UnknownServerError, including 0 for a failure without a response; for
     * example 403 gives MissingCredentials and 504 gives ServerTimeout. The Constants values must
     * be compile-time constants to serve as case labels.
     */
    public static ErrorType errorForHTTPStatus(int HTTPStatusCode) {
        ErrorType errorType;

        switch (HTTPStatusCode) {
            case Constants.HTTP_BAD_REQUEST:
                errorType = ErrorType.UnknownServerError;
                break;
            case 401:
                errorType = ErrorType.MissingCredentials;
                break;
            case 403:
                errorType = ErrorType.MissingCredentials;
                break;
            case Constants.HTTP_NOT_FOUND:
                errorType = ErrorType.NotFound;
                break;
            case 408:
                errorType = ErrorType.ServerTimeout;
                break;
            case 500:
                errorType = ErrorType.UnknownServerError;
                break;
            case 504:
                errorType = ErrorType.ServerTimeout;
                break;
            default:
                errorType = ErrorType.UnknownServerError;
        }

        return errorType;
    }

    /**
     * A null message gives an empty title and explanation, so a null message with ServerTimeout
     * logs *** : ; ServerTimeout at info level. The returned string is the same line that was
     * logged.
     */
    public static String logErrorWithTitle(Message message, ErrorType errorType) {
        String title = (message != null) ? message.title : "";

        String theError = String.format("*** %s: %s; %s",
                title,
                (message != null)? message.explanation : "",
                errorType);

        Log.i(TAG, theError);

        return theError;
    }

    /**
     * Each constant's key matches its own name, so toString gives the same text as name().
     */
    public enum ErrorType {
        // Errors
        ErrorBadImage("ErrorBadImage"),
        ErrorBusy("ErrorBusy"),
        NoOSAcces("NoOSAcces"),

        // Server Errors
        NotFound("NotFound"),
        MissingCredentials("MissingCredentials"),
        UnknownServerError("UnknownServerError"),
        ServerTimeout("ServerTimeout"),
        MissingPermission("MissingPermission"),
        MissingCapability("MissingCapability"),
        MissingParameter("MissingParameter"),
        InvalidMetric("InvalidMetric"),

        // Networking Errors
        NetworkUnavailable("NetworkUnavailable"),
        AccountSuspended("AccountSuspended"),
        NetworkingNotAllowed("NetworkingNotAllowed"),

        // Other Errors
        UserCanceled("UserCanceled");

        private String key;

        private ErrorType(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * Holder for display text; in messageForError the explanation may be empty but is never null.
     */
    public static class Message {
        public String title;
        public String explanation;

        public Message(String title, String explanation) {
            this.title = title;
            this.explanation = explanation;
        }
    }

}
