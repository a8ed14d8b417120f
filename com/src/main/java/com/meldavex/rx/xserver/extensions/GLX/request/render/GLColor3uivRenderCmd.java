/*
 * Replays a decoded Color3uivRenderCmd op, setting the current color from three unsigned integer
 * components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3uiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3uivRenderCmd implements GLRenderCmd {

    private final RawGLrop_Color3uiv cmd;

    public GLColor3uivRenderCmd(RawGLrop_Color3uiv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The vector is forwarded unchanged and the GL call reads each element as unsigned; alpha
        // is left to GL as full.
        gl.glColor3uiv(cmd.v);
    }
}
