/*
 * Backend task that destroys one context; the result of destroyContext is discarded.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class ContextDestroy extends ContextBase {

    public ContextDestroy(IRXGLX iGLX, int contextID) {
        super(iGLX, contextID);
    }

    @Override
    public void internalRun() {
        iGLX.destroyContext(contextID);
    }
}
