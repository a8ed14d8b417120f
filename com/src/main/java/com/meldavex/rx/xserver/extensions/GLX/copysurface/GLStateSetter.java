/*
 * Base for setters that change GL state for a copy; setState runs first, and restoreState then
 * undoes it.
 */
package com.meldavex.rx.xserver.extensions.GLX.copysurface;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;

public abstract class GLStateSetter {
    protected final IGLRender gl;

    protected GLStateSetter(IGLRender gl) {
        this.gl = gl;
    }

    public abstract void setState();
    public abstract void restoreState();
}
