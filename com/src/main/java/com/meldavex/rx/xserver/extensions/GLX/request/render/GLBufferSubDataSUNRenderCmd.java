/*
 * Replays a decoded BufferSubDataSUN render op by forwarding its target, offset, size and data
 * unchanged to glBufferSubData on the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferSubDataSUN;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBufferSubDataSUNRenderCmd implements GLRenderCmd {

    private final RawGLrop_BufferSubDataSUN cmd;

    public GLBufferSubDataSUNRenderCmd(RawGLrop_BufferSubDataSUN cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike GLBufferSubDataRenderCmd, no assertion ties the length of data to size here, so
        // any mismatch reaches the GL interface as it is.
        gl.glBufferSubData(cmd.target, cmd.offset, cmd.size, cmd.data);
    }
}
