/*
 * Replays a decoded VertexAttrib4Nuiv request by sending its index and v to glVertexAttrib4NuivARB
 * on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nuiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4NuivRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4Nuiv cmd;

    public GLVertexAttrib4NuivRenderCmd(RawGLrop_VertexAttrib4Nuiv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The command passes v through unscaled and leaves normalization to the backend method.
        gl.glVertexAttrib4NuivARB(cmd.index, cmd.v);
    }
}
