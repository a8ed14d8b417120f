/*
 * Replays a decoded VertexAttrib4fvNV request by handing its index and v to the backend's ARB
 * four-component float call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4fvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4fvNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4fvNV cmd;

    public GLVertexAttrib4fvNVRenderCmd(RawGLrop_VertexAttrib4fvNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Shares glVertexAttrib4fvARB with GLVertexAttrib4fvRenderCmd, so the result is the same
     * whichever of the two requests arrives.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib4fvARB(cmd.index, cmd.v);
    }
}
