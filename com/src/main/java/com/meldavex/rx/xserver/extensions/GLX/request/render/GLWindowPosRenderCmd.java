/*
 * Replays one decoded WindowPos render command: run passes the stored x, y and z to the renderer's
 * three-float glWindowPos entry point, whatever form the client sent, and ignores the thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_WindowPos;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLWindowPosRenderCmd implements GLRenderCmd {

    private final RawGLrop_WindowPos cmd;

    public GLWindowPosRenderCmd(RawGLrop_WindowPos cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glWindowPos3f(cmd.x, cmd.y, cmd.z);
    }
}
