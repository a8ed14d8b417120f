/*
 * Replays a decoded texture filter-function render op by calling the renderer's
 * glTexFilterFuncSGIS entry point.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexFilterFunc;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexFilterFuncRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexFilterFunc cmd;

    public GLTexFilterFuncRenderCmd(RawGLrop_TexFilterFunc cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The weight count n and the weights array are passed separately, so the count is not
        // checked against the array length here.
        gl.glTexFilterFuncSGIS(cmd.target, cmd.filter, cmd.n, cmd.weights);
    }
}
