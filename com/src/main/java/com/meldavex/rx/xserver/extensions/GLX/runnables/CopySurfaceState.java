/*
 * Holds the GL state that is changed for a surface copy. It wraps a pixel-store setter built from
 * the drawable width and the copy direction, and forwards setState and restoreState to it, so
 * subclasses can add more setters around the same calls.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.copysurface.GLDirection;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.GLStateSetter;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.PixelStoreStateSetter;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;

public class CopySurfaceState {

    private final GLStateSetter pixelStoreSetter;

    public CopySurfaceState(IGLRender gl, int drawableWidth, GLDirection glDirection) {
        // The drawable width and the direction are passed to the setter, which uses them in
        // applying its pixel-store settings.
        pixelStoreSetter = new PixelStoreStateSetter(gl, glDirection, drawableWidth);
    }

    protected void restoreState() {
        pixelStoreSetter.restoreState();
    }

    protected void setState() {
        pixelStoreSetter.setState();
    }
}
