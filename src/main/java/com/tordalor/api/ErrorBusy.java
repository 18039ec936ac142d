/*
 * Subclass of RestError that adds no fields or behaviour of its own.
 */
package com.tordalor.api;

public class ErrorBusy extends RestError {

}
