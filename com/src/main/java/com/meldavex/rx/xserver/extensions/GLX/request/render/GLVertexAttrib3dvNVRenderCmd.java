/*
 * Replays a decoded VertexAttrib3dvNV request by handing its index and v array to the backend's
 * ARB three-component double call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3dvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib3dvNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib3dvNV cmd;

    public GLVertexAttrib3dvNVRenderCmd(RawGLrop_VertexAttrib3dvNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Shares glVertexAttrib3dvARB with GLVertexAttrib3dvRenderCmd, so the NV and plain requests
     * update the attribute in the same way.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib3dvARB(cmd.index, cmd.v);
    }
}
