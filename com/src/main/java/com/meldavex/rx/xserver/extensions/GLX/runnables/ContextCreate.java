/*
 * Backend task that creates a GLX context in the backend and records the outcome in the context's
 * thread data. It passes the source context, surface attributes and attribute array through
 * unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class ContextCreate extends ContextBase {

    private final GLXContextThreadData threadData;
    private final int sourceContextID;
    private final int surfaceAttributesID;
    private final int[] contextAttribs;

    public ContextCreate(IRXGLX iGLX, int contextID, GLXContextThreadData threadData, int sourceContextID, int surfaceAttributesID, int[] contextAttribs) {
        super(iGLX, contextID);
        this.threadData = threadData;
        this.sourceContextID = sourceContextID;
        this.surfaceAttributesID = surfaceAttributesID;
        this.contextAttribs = contextAttribs;
    }

    @Override
    public void internalRun() {
        // The boolean from createContext becomes the realized flag, so a failed creation leaves
        // the thread data marked as not realized.
        threadData.setRealized(iGLX.createContext(contextID, sourceContextID, surfaceAttributesID, contextAttribs));
    }
}
