/*
 * Replays a decoded Color3usv render op, setting the current color from three unsigned short
 * components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3usv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3usvRenderCmd implements GLRenderCmd {

    private final RawGLrop_Color3usv cmd;

    public GLColor3usvRenderCmd(RawGLrop_Color3usv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The shorts are forwarded as decoded and read as unsigned by the GL call, so 65535 means
        // full intensity.
        gl.glColor3usv(cmd.v);
    }
}
