/*
 * Replays a decoded VertexAttrib1fvNV request by passing its index and v to the backend's float
 * ARB attribute call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1fvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib1fvNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib1fvNV cmd;

    public GLVertexAttrib1fvNVRenderCmd(RawGLrop_VertexAttrib1fvNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Shares its backend call with GLVertexAttrib1fvRenderCmd, so both request kinds set the
     * attribute the same way.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib1fARB(cmd.index, cmd.v);
    }
}
