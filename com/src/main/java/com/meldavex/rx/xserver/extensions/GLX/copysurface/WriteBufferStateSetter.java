/*
 * Points GL drawing at both the front and back buffers for a copy, and afterwards restores the
 * draw buffer saved during setState.
 */
package com.meldavex.rx.xserver.extensions.GLX.copysurface;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

public class WriteBufferStateSetter extends GLStateSetter {
    /**
     * A one-element array filled by glGetIntegerv; it keeps the saved draw buffer between setState
     * and restoreState.
     */
    private final int[] drawBuf;

    public WriteBufferStateSetter(IGLRender gl) {
        super(gl);
        drawBuf = new int[1];
    }


    @Override
    public void setState() {
        // Save the current draw buffer.
        gl.glGetIntegerv(GLConstants.GL_DRAW_BUFFER.getValue(), drawBuf);

        // Force writing to both the front and back buffers.
        gl.glDrawBuffer(GLConstants.GL_FRONT_AND_BACK.getValue());
    }

    @Override
    public void restoreState() {
        gl.glDrawBuffer(drawBuf[0]);
    }
}
