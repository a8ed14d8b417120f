/*
 * Replays a decoded BufferDataSUN render op by writing its bytes into an existing buffer through
 * glBufferSubData, starting at the given offset.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferDataSUN;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBufferDataSUNRenderCmd implements GLRenderCmd {

    private final RawGLrop_BufferDataSUN cmd;

    public GLBufferDataSUNRenderCmd(RawGLrop_BufferDataSUN cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Target, offset, size and data come straight from the decoded request, with no length
        // check here, unlike the BufferSubData command.
        gl.glBufferSubData(cmd.target, cmd.offset, cmd.size, cmd.data);
    }
}
