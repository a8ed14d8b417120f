/*
 * Backend task that has the GLX interface set up per-client state for the client index fixed at
 * construction.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class ClientInitialize extends GLXRunnable {

    private final int clientIndex;

    public ClientInitialize(IRXGLX iGLX, int clientIndex) {
        super(iGLX);
        this.clientIndex = clientIndex;
    }

    @Override
    public void internalRun() {
        iGLX.clientInit(clientIndex);
    }
}
