/*
 * Replays a decoded VertexAttrib1fv request, forwarding index and v to glVertexAttrib1fARB on the
 * IGLRender backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib1fvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib1fv cmd;

    public GLVertexAttrib1fvRenderCmd(RawGLrop_VertexAttrib1fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The index selects the attribute slot and v supplies its value, and both come unchanged
        // from the decoded request.
        gl.glVertexAttrib1fARB(cmd.index, cmd.v);
    }
}
