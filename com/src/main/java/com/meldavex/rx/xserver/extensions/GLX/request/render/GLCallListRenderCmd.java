/*
 * Replays a decoded CallList render op, executing the display list whose id the client sent, on
 * the GL interface handed to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CallList;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCallListRenderCmd implements GLRenderCmd {

    private final RawGLrop_CallList cmd;

    public GLCallListRenderCmd(RawGLrop_CallList cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The id is forwarded as decoded; nothing here checks that such a list exists.
        gl.glCallList(cmd.id);
    }
}
