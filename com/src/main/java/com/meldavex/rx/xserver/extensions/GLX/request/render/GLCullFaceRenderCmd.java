/*
 * Replays a decoded CullFace render request by forwarding its mode to the IGLRender backend
 * whenever run is invoked.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CullFace;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCullFaceRenderCmd implements GLRenderCmd {

    private final RawGLrop_CullFace cmd;

    public GLCullFaceRenderCmd(RawGLrop_CullFace cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The mode passes through untouched, so any value the decoder accepted reaches the backend
        // as it is.
        gl.glCullFace(cmd.mode);
    }
}
