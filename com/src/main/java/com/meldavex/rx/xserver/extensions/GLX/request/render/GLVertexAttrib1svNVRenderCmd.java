/*
 * Replays a decoded VertexAttrib1svNV request by forwarding its index and v to the backend's short
 * ARB attribute call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1svNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib1svNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib1svNV cmd;

    public GLVertexAttrib1svNVRenderCmd(RawGLrop_VertexAttrib1svNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Identical in effect to GLVertexAttrib1svRenderCmd, since both classes end in the same
     * backend method with the same fields.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib1sARB(cmd.index, cmd.v);
    }
}
