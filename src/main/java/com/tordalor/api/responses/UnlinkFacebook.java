/*
 * Empty class with no fields, so an instance carries nothing but its type.
 */
package com.tordalor.api.responses;

public class UnlinkFacebook {
}
