/*
 * Wraps a decoded accumulation-buffer render op and, when run, passes its op and value fields
 * unchanged to the renderer's glAccum call; the context thread data is not touched.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Accum;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLAccumRenderCmd implements GLRenderCmd {

    private final RawGLrop_Accum cmd;

    public GLAccumRenderCmd(RawGLrop_Accum cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glAccum(cmd.op, cmd.value);
    }
}
