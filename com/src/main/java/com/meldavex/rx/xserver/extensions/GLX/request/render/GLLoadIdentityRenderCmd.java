/*
 * Replays a LoadIdentity render request, which carries no arguments, by calling glLoadIdentity on
 * the renderer passed to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadIdentity;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLoadIdentityRenderCmd implements GLRenderCmd {

    /**
     * The decoded request has nothing to keep, so it is accepted and dropped.
     */
    public GLLoadIdentityRenderCmd(RawGLrop_LoadIdentity cmd) {
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLoadIdentity();
    }
}
