/*
 * Backend task that makes the current context current again on a draw drawable and an optional
 * read drawable. Nothing happens when no read drawable is given.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

public class ContextRemakeCurrent extends ContextBase {

    private final int drawID;
    private final @Nullable Integer readDrawID;
    private final AtomicBoolean success;
    private final int nativeId;

    public ContextRemakeCurrent(IRXGLX iGLX, int drawID, Integer readDrawID, int currentContextID, int nativeId) {
        super(iGLX, currentContextID);
        this.drawID = drawID;
        this.readDrawID = readDrawID;
        this.success = new AtomicBoolean(false);
        this.nativeId = nativeId;
    }

    @Override
    public void internalRun() {
        // A null readDrawID skips the call entirely, avoiding a NullPointerException from
        // unboxing, and success stays false.
        if(readDrawID != null) {
            this.success.set(iGLX.makeCurrent(drawID, readDrawID, this.contextID, nativeId));
        }
    }

    public boolean isSuccess() {
        return success.get();
    }
}
