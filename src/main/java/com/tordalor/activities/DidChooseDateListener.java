/*
 * Callback contract for passing a chosen Joda DateTime to the implementer.
 */
package com.tordalor.activities;

import org.joda.time.DateTime;

public interface DidChooseDateListener {
    public void didChooseDate(DateTime date);
}
