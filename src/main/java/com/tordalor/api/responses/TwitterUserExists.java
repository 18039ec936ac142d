/*
 * Holds a single exists flag, which is false by default when never set.
 */
package com.tordalor.api.responses;

public class TwitterUserExists {
  public boolean exists;
}
