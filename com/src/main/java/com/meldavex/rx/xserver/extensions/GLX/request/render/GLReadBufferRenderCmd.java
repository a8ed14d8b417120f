/*
 * Holds one decoded ReadBuffer render op; running it passes the op's mode field unchanged to the
 * renderer's glReadBuffer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ReadBuffer;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLReadBufferRenderCmd implements GLRenderCmd {
    private final RawGLrop_ReadBuffer cmd;

    public GLReadBufferRenderCmd(RawGLrop_ReadBuffer cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // mode is read when run is called, not when the command is built.
        gl.glReadBuffer(cmd.mode);
    }

}
