/*
 * Common state for runnables that copy pixels between a drawable and GL: the render interface, the
 * drawable's and context's thread data, and the pixel-state helper used during the copy.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;

public abstract class CopySurfaceBase extends GLXRunnable {

    protected final IGLRender gl;
    protected final GLXDrawableThreadData drawableThreadData;
    protected final GLXContextThreadData contextThreadData;
    /**
     * Applied with setState around the GL pixel transfer so that pixel-store and buffer settings
     * match the drawable.
     */
    protected final CopySurfaceState surfaceState;

    public CopySurfaceBase(IRXGLX iGLX, IGLRender gl, GLXDrawableThreadData drawableThreadData, GLXContextThreadData contextThreadData, CopySurfaceState surfaceState) {
        super(iGLX);
        this.drawableThreadData = drawableThreadData;
        this.contextThreadData = contextThreadData;
        this.surfaceState = surfaceState;
        this.gl = gl;
    }
}
