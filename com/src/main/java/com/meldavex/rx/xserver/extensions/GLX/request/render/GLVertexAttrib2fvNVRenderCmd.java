/*
 * Replays a decoded VertexAttrib2fvNV request by sending its index and v to the backend's ARB
 * two-component float call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2fvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib2fvNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib2fvNV cmd;

    public GLVertexAttrib2fvNVRenderCmd(RawGLrop_VertexAttrib2fvNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Uses the same backend method as GLVertexAttrib2fvRenderCmd, so both request kinds reach the
     * renderer identically.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib2fvARB(cmd.index, cmd.v);
    }
}
