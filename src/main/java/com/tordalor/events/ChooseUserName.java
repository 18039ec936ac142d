/*
 * Marker event with no fields; subscribers react to its type alone.
 */
package com.tordalor.events;

public class ChooseUserName {
}
