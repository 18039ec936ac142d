/*
 * Wraps a single UserExists response in a plain holder with no error field.
 */
package com.tordalor.events;

import com.tordalor.api.responses.UserExists;

public class DidUserExists {

    public UserExists response;

    public DidUserExists(UserExists response) {
        this.response = response;
    }

}
