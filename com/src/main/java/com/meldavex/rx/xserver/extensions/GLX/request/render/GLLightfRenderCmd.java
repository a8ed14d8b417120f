/*
 * Replays a decoded Lightf render request: run passes the light, pname and single float param
 * unchanged to glLightf on the renderer it receives.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lightf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightfRenderCmd implements GLRenderCmd {

    /**
     * Holds the decoded request; its fields are read only inside run.
     */
    private final RawGLrop_Lightf cmd;

    public GLLightfRenderCmd(RawGLrop_Lightf cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLightf(cmd.light, cmd.pname, cmd.param);
    }
}
