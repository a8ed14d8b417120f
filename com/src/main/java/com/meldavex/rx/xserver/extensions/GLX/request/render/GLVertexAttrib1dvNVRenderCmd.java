/*
 * Replays a decoded VertexAttrib1dvNV request by sending its index and v to the backend's ARB
 * attribute call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1dvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib1dvNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib1dvNV cmd;

    public GLVertexAttrib1dvNVRenderCmd(RawGLrop_VertexAttrib1dvNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Runs the same backend call as GLVertexAttrib1dvRenderCmd, so NV and plain requests for one
     * attribute end up identical.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib1dARB(cmd.index, cmd.v);
    }
}
