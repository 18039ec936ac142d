/*
 * Wraps a list of metric permissions in a single public field, with no logic.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.MetricPermission;

import java.util.List;

public class MetricPermissionList {
  public List<MetricPermission> permissions;
}
