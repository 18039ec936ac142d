/*
 * Collects the outcome of a subscription refresh, namely the metrics, the user preferences and an
 * error. Its toString condenses these into a one-line summary.
 */
package com.tordalor.api.result;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.UserPreferences;

import java.util.List;

public class RefreshSubscriptionResult {
  public List<Metric> mSubscriptionMetrics;
  public UserPreferences mPreferences;

  public NumerousError mError;

  @Override
  public String toString () {
    // Each part is shortened to an error string, a list count or the preference sort order, or to
    // a NULL marker when it is absent.
    StringBuilder buf = new StringBuilder();
    if (mError != null) {
      buf.append(" error=").append(mError.toString());
    }
    
    // With no error the text begins with a comma, e.g. ", mSubscriptionMetrics.count=3,
    // mPreferences=<sortOrder>".
    if (mSubscriptionMetrics != null) {
      buf.append(", mSubscriptionMetrics.count=").append(mSubscriptionMetrics.size());
    } else {
      buf.append(", mSubscriptionMetrics=NULL");
    }

    if (mPreferences != null) {
      buf.append(", mPreferences=").append(mPreferences.sortOrder);
    } else {
      buf.append(", mPreferences=NULL");
    }
    
    return buf.toString();
  }
}
