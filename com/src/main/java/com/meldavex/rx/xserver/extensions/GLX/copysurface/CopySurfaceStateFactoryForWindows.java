/*
 * Factory taking the same arguments as the pixmap factory but building a CopySurfaceStateWindow,
 * so callers choose window or pixmap copy behaviour by choosing which factory to use.
 */
package com.meldavex.rx.xserver.extensions.GLX.copysurface;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceState;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceStateWindow;

public class CopySurfaceStateFactoryForWindows implements CopySurfaceStateFactory {
    @Override
    public CopySurfaceState build(IGLRender gl, int drawableWidth, GLDirection glDirection) {
        return new CopySurfaceStateWindow(gl, drawableWidth, glDirection);
    }
}
