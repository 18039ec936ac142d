/*
 * Holds an API key, a subscription count and a server user, the same fields as SignIn.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.ServerUser;

public class FacebookSignIn {
  public String apiKey;
  public int subscriptionCount;
  public ServerUser user;
}
