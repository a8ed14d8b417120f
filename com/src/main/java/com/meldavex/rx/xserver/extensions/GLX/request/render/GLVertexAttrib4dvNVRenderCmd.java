/*
 * Replays a decoded VertexAttrib4dvNV request by passing its index and v to the backend's ARB
 * four-component double call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4dvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4dvNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4dvNV cmd;

    public GLVertexAttrib4dvNVRenderCmd(RawGLrop_VertexAttrib4dvNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Ends in the same glVertexAttrib4dvARB call as GLVertexAttrib4dvRenderCmd, so both request
     * kinds set the attribute identically.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib4dvARB(cmd.index, cmd.v);
    }
}
