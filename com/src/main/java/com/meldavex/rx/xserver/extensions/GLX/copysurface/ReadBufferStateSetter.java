/*
 * Switches the GL read buffer to the front buffer for a copy, and afterwards restores the buffer
 * saved in readBuf during setState.
 */
package com.meldavex.rx.xserver.extensions.GLX.copysurface;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

public class ReadBufferStateSetter extends GLStateSetter {
    /**
     * A one-element array because glGetIntegerv fills an array; it keeps the saved read buffer
     * until restoreState.
     */
    private final int[] readBuf;

    public ReadBufferStateSetter(IGLRender gl) {
        super(gl);
        readBuf = new int[1];
    }

    @Override
    public void setState() {
        // Save the current read buffer.
        gl.glGetIntegerv(GLConstants.GL_READ_BUFFER.getValue(), readBuf);

        // Force reading from the front buffer.
        gl.glReadBuffer(GLConstants.GL_FRONT.getValue());
    }

    @Override
    public void restoreState() {
        gl.glReadBuffer(readBuf[0]);
    }
}
