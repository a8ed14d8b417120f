/*
 * Backend task that has the GLX interface release per-client state for the client index fixed at
 * construction.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class ClientDispose extends GLXRunnable {

    private final int clientIndex;

    public ClientDispose(IRXGLX iGLX, int clientIndex) {
        super(iGLX);
        this.clientIndex = clientIndex;
    }

    @Override
    public void internalRun() {
        iGLX.clientDispose(clientIndex);
    }
}
