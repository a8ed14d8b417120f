/*
 * Replays a decoded Color3ubv render op, setting the current color from three unsigned byte
 * components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3ubv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3ubvRenderCmd implements GLRenderCmd {

    private final RawGLrop_Color3ubv cmd;

    public GLColor3ubvRenderCmd(RawGLrop_Color3ubv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The bytes are forwarded as decoded and the GL call reads them as unsigned, so 255 means
        // full intensity.
        gl.glColor3ubv(cmd.v);
    }

}
