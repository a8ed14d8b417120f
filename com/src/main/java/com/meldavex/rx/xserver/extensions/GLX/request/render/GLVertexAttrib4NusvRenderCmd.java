/*
 * Replays a decoded VertexAttrib4Nusv request, handing its index and v to glVertexAttrib4NusvARB
 * on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nusv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4NusvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4Nusv cmd;

    public GLVertexAttrib4NusvRenderCmd(RawGLrop_VertexAttrib4Nusv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // As in the other normalized variants, nothing is scaled here, and v reaches the backend
        // exactly as decoded.
        gl.glVertexAttrib4NusvARB(cmd.index, cmd.v);
    }
}
