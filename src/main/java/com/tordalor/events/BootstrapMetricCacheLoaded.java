package com.tordalor.events;

/**
 * An event that is emitted when the bootstrap metric cache is done loading.
 * This event is emitted to allow objects to know that the cache is filled and ready to be queried.
 */
public class BootstrapMetricCacheLoaded {
}
