package com.tordalor.api.responses;

/**
 * Empty response type. Request listeners can ignore the parameter, and only deal with
 * whether the result was a success or not.
 */
public class NoContent {
}
