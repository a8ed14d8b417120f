/*
 * Replays a decoded VertexAttrib4Nbv request by forwarding its index and v to the backend's
 * normalized ARB call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nbv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4NbvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4Nbv cmd;

    public GLVertexAttrib4NbvRenderCmd(RawGLrop_VertexAttrib4Nbv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Normalization is left to glVertexAttrib4NbvARB, and the raw values in v are passed
        // without scaling here.
        gl.glVertexAttrib4NbvARB(cmd.index, cmd.v);
    }
}
