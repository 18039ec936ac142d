/*
 * Pairs a list of user subscriptions with a nextURL string; there is no logic.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.UserSubscription;

import java.util.List;

public class UserSubscriptions {
  public List<UserSubscription> subscriptions;
  public String nextURL;
}
