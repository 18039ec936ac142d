/*
 * Holds an API key and a server user; unlike SignIn, it carries no subscription count.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.ServerUser;

public class TwitterSignIn {
  public String apiKey;
  public ServerUser user;
}
