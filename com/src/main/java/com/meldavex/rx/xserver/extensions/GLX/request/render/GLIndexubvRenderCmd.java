/*
 * Replays a decoded Indexubv request: although it is the vector form, run passes its single
 * colorIndex field to the scalar glIndexub, setting the current color index.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexubv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLIndexubvRenderCmd implements GLRenderCmd {

    private final RawGLrop_Indexubv cmd;

    public GLIndexubvRenderCmd(RawGLrop_Indexubv cmd) {

        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glIndexub(cmd.colorIndex);
    }
}
