/*
 * Replays a decoded LoadProgramNV render request, forwarding target, id, len and program unchanged
 * to glLoadProgramNV on the renderer passed to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadProgramNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLoadProgramNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_LoadProgramNV cmd;

    public GLLoadProgramNVRenderCmd(RawGLrop_LoadProgramNV cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // len is taken from the request as sent and is not recomputed from program here.
        gl.glLoadProgramNV(cmd.target, cmd.id, cmd.len, cmd.program);
    }
}
