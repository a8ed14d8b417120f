/*
 * Builds a CopySurfaceState from a GL renderer, a drawable width and a read or write direction.
 */
package com.meldavex.rx.xserver.extensions.GLX.copysurface;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceState;

public interface CopySurfaceStateFactory {
    CopySurfaceState build(IGLRender gl, int drawableWidth, GLDirection glDirection);
}
