/*
 * Holds a single channel token string with no behaviour of its own.
 */
package com.tordalor.api.models;

public class ChannelToken {
	
	public String token;
	
}
