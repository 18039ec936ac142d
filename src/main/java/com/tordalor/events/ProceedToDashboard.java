/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.tordalor.events;

public class ProceedToDashboard {
}
