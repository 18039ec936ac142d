/*
 * Plain public-field holder for a device token, a user id and a platform string, with no logic.
 */
package com.tordalor.api.responses;

public class DeviceRegistration {
  public String deviceToken;
  public String userId;
  public String platform;
}
