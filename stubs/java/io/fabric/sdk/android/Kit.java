/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), replacing the Fabric SDK: the type of the
 * parts handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
