/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook), replacing the Facebook Android
 * SDK. The stand-in LoginManager and ShareDialog report to their callbacks directly, so no
 * activity result is ever Facebook's: onActivityResult always answers false.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
