/*
 * Factory that passes its arguments straight to the CopySurfaceState constructor; it differs from
 * the window factory only in the class it builds.
 */
package com.meldavex.rx.xserver.extensions.GLX.copysurface;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceState;

public class CopySurfaceStateFactoryForPixmaps implements CopySurfaceStateFactory {
    @Override
    public CopySurfaceState build(IGLRender gl, int drawableWidth, GLDirection glDirection) {
        return new CopySurfaceState(gl, drawableWidth, glDirection);
    }
}
