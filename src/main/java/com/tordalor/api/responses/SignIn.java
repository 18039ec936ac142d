/*
 * Holds an API key, a subscription count and a server user; TwitterSignIn lacks the count.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.ServerUser;

public class SignIn {
  public String apiKey;
  public int subscriptionCount;
  public ServerUser user;
}
