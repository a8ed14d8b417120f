/*
 * A GLXRunnable whose internalRun is empty, so running it makes no GL or backend call of its own.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class CopySurfaceNoOp extends GLXRunnable {

    public CopySurfaceNoOp(IRXGLX iGLX) {
        super(iGLX);
    }

    @Override
    protected void internalRun() {

    }
}
