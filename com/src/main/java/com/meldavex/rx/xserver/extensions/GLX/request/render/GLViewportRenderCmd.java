/*
 * Replays one decoded Viewport render command: run passes the stored x, y, width and height to the
 * renderer's glViewport in that order, with no change to the values, and ignores the thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Viewport;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLViewportRenderCmd implements GLRenderCmd {

    private final RawGLrop_Viewport cmd;

    public GLViewportRenderCmd(RawGLrop_Viewport cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glViewport(cmd.x, cmd.y, cmd.width, cmd.height);
    }
}
