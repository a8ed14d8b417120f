/*
 * Replays a decoded VertexAttrib2svNV request by forwarding its index and v to the backend's ARB
 * two-component short call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2svNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib2svNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib2svNV cmd;

    public GLVertexAttrib2svNVRenderCmd(RawGLrop_VertexAttrib2svNV cmd) {
        this.cmd = cmd;
    }

    /**
     * Behaves exactly like GLVertexAttrib2svRenderCmd once constructed, since both call
     * glVertexAttrib2svARB with index and v.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // IGLRender has no NV attribute entry point; the ARB one takes the same index and values.
        gl.glVertexAttrib2svARB(cmd.index, cmd.v);
    }
}
