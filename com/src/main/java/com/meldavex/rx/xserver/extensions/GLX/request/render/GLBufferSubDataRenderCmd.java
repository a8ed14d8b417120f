/*
 * Replays a decoded BufferSubData render op, writing size bytes of client data into the target
 * buffer starting at offset.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferSubData;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBufferSubDataRenderCmd implements GLRenderCmd {

    private final RawGLrop_BufferSubData cmd;

    public GLBufferSubDataRenderCmd(RawGLrop_BufferSubData cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The payload must be empty or exactly size bytes, e.g. size 8 allows length 0 or 8; this
        // is checked only when the JVM runs with assertions enabled.
        assert (cmd.data.length == 0 || cmd.data.length == cmd.size);
        gl.glBufferSubData(cmd.target, cmd.offset, cmd.size, cmd.data);
    }
}
