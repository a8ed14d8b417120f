/*
 * Replays a decoded Lighti render request: the light, pname and single integer param go unchanged
 * to glLighti on the renderer passed to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lighti;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightiRenderCmd implements GLRenderCmd {

    private final RawGLrop_Lighti cmd;

    public GLLightiRenderCmd(RawGLrop_Lighti cmd) {
        this.cmd = cmd;
    }

    /**
     * threadData is not read; only the renderer and the stored request matter.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLighti(cmd.light, cmd.pname, cmd.param);
    }
}
