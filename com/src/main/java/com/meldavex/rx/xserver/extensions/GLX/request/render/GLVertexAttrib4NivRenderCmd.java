/*
 * Replays a decoded VertexAttrib4Niv request, handing its index and v to glVertexAttrib4NivARB on
 * the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Niv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4NivRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4Niv cmd;

    public GLVertexAttrib4NivRenderCmd(RawGLrop_VertexAttrib4Niv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // No scaling happens in this class; the backend call receives v as decoded, and any
        // normalization belongs to it.
        gl.glVertexAttrib4NivARB(cmd.index, cmd.v);
    }
}
