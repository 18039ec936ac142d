/*
 * Holds a single exists flag, which stays false when it is never set.
 */
package com.tordalor.api.responses;

public class FacebookUserExists {
  public boolean exists;
}
