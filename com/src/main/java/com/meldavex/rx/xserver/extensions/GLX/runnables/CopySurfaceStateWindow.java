/*
 * Extends the copy state for window drawables with a buffer-selection setter, chosen by the copy
 * direction, in addition to the inherited pixel-store setter.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.copysurface.GLDirection;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.GLStateSetter;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.ReadBufferStateSetter;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.WriteBufferStateSetter;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;

public class CopySurfaceStateWindow extends CopySurfaceState {

    private final GLStateSetter bufferStateSetter;

    public CopySurfaceStateWindow(IGLRender gl, int drawableWidth, GLDirection glDirection) {
        super(gl, drawableWidth, glDirection);
        // Reading gets a read-buffer setter; any other direction gets a write-buffer setter.
        bufferStateSetter = glDirection == GLDirection.Reading ? new ReadBufferStateSetter(gl) : new WriteBufferStateSetter(gl);
    }

    @Override
    protected void setState() {
        // The pixel-store state is applied before the buffer selection.
        super.setState();
        bufferStateSetter.setState();
    }

    @Override
    protected void restoreState() {
        // Restores run in the same order as the sets, pixel-store first and buffer second, not in
        // reverse.
        super.restoreState();
        this.bufferStateSetter.restoreState();
    }
}
