/*
 * Replays a decoded Vertex3sv request by handing its vector v to the backend's glVertex3sv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex3sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex3svRenderCmd implements GLRenderCmd {

    private final RawGLrop_Vertex3sv cmd;

    public GLVertex3svRenderCmd(RawGLrop_Vertex3sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The whole v array is passed in one call, and the command keeps no copy of its own.
        gl.glVertex3sv(cmd.v);
    }
}
