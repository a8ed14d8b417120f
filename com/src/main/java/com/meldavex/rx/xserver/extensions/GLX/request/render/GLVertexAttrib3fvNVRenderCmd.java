/*
 * Replays a decoded VertexAttrib3fvNV request by passing its index and v to the backend's ARB
 * three-component float call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3fvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib3fvNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib3fvNV cmd;

    public GLVertexAttrib3fvNVRenderCmd(RawGLrop_VertexAttrib3fvNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Reaches glVertexAttrib3fvARB just as GLVertexAttrib3fvRenderCmd does, so the two are
     * interchangeable at run time.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib3fvARB(cmd.index, cmd.v);
    }
}
