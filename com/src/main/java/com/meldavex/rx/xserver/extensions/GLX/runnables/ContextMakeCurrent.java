/*
 * Backend task that makes a context current on a draw drawable and a read drawable for a native
 * surface ID. The result is kept so the caller can check it afterward.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContextMakeCurrent extends ContextBase {

    private final int drawableID;
    private final int readDrawableID;
    private final AtomicBoolean success;
    private final int nativeId;

    public ContextMakeCurrent(IRXGLX iGLX, int drawableID, int readDrawableID, int contextID, int nativeId) {
        super(iGLX, contextID);
        this.drawableID = drawableID;
        this.readDrawableID = readDrawableID;
        // An AtomicBoolean makes a result written on the running thread visible to another thread,
        // and it starts false, so isSuccess reports false until internalRun has stored true.
        this.success = new AtomicBoolean(false);
        this.nativeId = nativeId;
    }

    public boolean isSuccess() {
        return success.get();
    }

    @Override
    public void internalRun() {

        final boolean ret = iGLX.makeCurrent(drawableID, readDrawableID, contextID, nativeId);
        success.set(ret);
    }
}
