/*
 * Holds matched server users plus a moreCount integer, which defaults to zero when unset.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.ServerUser;

import java.util.List;

public class SearchPeopleResult {
  public List<ServerUser> users;
  public int moreCount;
}
