/*
 * Holds two separate flags, valid and available, both false unless set.
 */
package com.tordalor.api.responses;

public class ValidateUserName {
  public boolean valid;
  public boolean available;
}
