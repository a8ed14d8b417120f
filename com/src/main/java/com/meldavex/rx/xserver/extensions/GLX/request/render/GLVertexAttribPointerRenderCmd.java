/*
 * Replays one decoded VertexAttribPointer render command: run forwards the stored index, component
 * count, type, normalized flag and stride to the renderer in that order, with the offset last, and
 * never reads the thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttribPointer;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttribPointerRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttribPointer cmd;

    public GLVertexAttribPointerRenderCmd(RawGLrop_VertexAttribPointer cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The array lives in the bound buffer object, so offset is passed as the pointer argument.
        gl.glVertexAttribPointer(cmd.index, cmd.size, cmd.type, cmd.normalized, cmd.stride, cmd.offset);
    }
}
