/*
 * Abstract Runnable callback that carries a public NumerousError field for use inside run.
 */
package com.tordalor.async;

import com.tordalor.api.NumerousError;

public abstract class CallbackWithError implements Runnable {

    public NumerousError error;

    @Override
    public abstract void run();
}
