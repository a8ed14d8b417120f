/*
 * Backend task that copies context state from a source context to a destination context, with the
 * mask passed unchanged to copyContext.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class ContextCopy extends ContextBase {

    private final int destContextID;
    private final int mask;

    public ContextCopy(IRXGLX iGLX, int sourceContextID, int destContextID, int mask) {
        // The source context ID is stored as the inherited contextID.
        super(iGLX, sourceContextID);
        this.destContextID = destContextID;
        this.mask = mask;
    }

    @Override
    public void internalRun() {
        iGLX.copyContext(contextID, destContextID, mask);
    }
}
