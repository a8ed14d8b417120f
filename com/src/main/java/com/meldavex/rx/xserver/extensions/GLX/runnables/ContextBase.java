/*
 * Shared base for GLX runnables that act on a single context, holding that context's ID for
 * subclasses.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public abstract class ContextBase extends GLXRunnable {
    protected final int contextID;
    public ContextBase(IRXGLX iGLX, int contextID) {
        super(iGLX);
        this.contextID = contextID;
    }
}
