/*
 * Holds one exists flag, which stays false unless it is set.
 */
package com.tordalor.api.responses;

public class UserExists {
  public boolean exists;
}
