/*
 * Stand-in for the Facebook SDK's Sharer (com.facebook.share), replacing the Facebook Android SDK:
 * only the share result type the app's callback takes.
 */
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
