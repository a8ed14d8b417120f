/*
 * Replays a decoded bind-vertex-array render op by binding the array name it carries on the
 * renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindVertexArray;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindVertexArray;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindVertexArrayRenderCmd implements GLRenderCmd {

    private final RawGL_BindVertexArray cmd;

    public GLBindVertexArrayRenderCmd(RawGLrop_BindVertexArray bindVertexArray) {
        // Only the op's inner payload is kept, and the array name is read from it each time run is
        // called.
        this.cmd = bindVertexArray.cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBindVertexArray(cmd.array);
    }
}
