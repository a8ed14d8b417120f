/*
 * Replays a decoded Clear render op, clearing the buffers selected by its bit mask with the clear
 * values set by earlier commands.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Clear;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClearRenderCmd implements GLRenderCmd {

    private final RawGLrop_Clear cmd;

    public GLClearRenderCmd(RawGLrop_Clear cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The mask ORs buffer bits together, so one command can clear several buffers at once.
        gl.glClear(cmd.mask);
    }
}
