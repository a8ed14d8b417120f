/*
 * Replays a decoded DisableVertexAttribArray request, passing the attribute index to the backend's
 * ARB variant of the call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DisableVertexAttribArray;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDisableVertexAttribArrayRenderCmd implements GLRenderCmd {

    private final RawGLrop_DisableVertexAttribArray cmd;

    public GLDisableVertexAttribArrayRenderCmd(RawGLrop_DisableVertexAttribArray cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The ARB entry point is used even though the request name carries no suffix, and only the
        // index is passed.
        gl.glDisableVertexAttribArrayARB(cmd.index);
    }
}
