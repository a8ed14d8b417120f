/*
 * Replays a decoded LightModelf request: run passes the stored pname and float param to
 * glLightModelf, setting one scalar lighting-model parameter, and the thread data goes unused.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModelf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightModelfRenderCmd implements GLRenderCmd {

    private final RawGLrop_LightModelf cmd;

    public GLLightModelfRenderCmd(RawGLrop_LightModelf cmd) {

        this.cmd = cmd;
    }

    
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLightModelf(cmd.pname, cmd.param);
    }
}
