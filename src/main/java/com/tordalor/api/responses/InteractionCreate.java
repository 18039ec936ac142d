/*
 * Plain holder of one interaction's fields: several id strings, a comment body, an update time as
 * a Joda DateTime, a BigDecimal value and a kind string.
 */
package com.tordalor.api.responses;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class InteractionCreate {
  public String id;
  public String authorId;
  public String commentBody;
  public String metricId;
  public String eventId;
  public DateTime updated;
  public BigDecimal value;
  public String kind;
}
