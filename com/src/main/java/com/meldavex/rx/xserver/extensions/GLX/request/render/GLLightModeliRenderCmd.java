/*
 * Replays a decoded LightModeli request: run passes the stored pname and integer param to
 * glLightModeli, setting one scalar lighting-model parameter, and the thread data goes unused.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModeli;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightModeliRenderCmd implements GLRenderCmd {

    private final RawGLrop_LightModeli cmd;

    public GLLightModeliRenderCmd(RawGLrop_LightModeli cmd) {

        this.cmd = cmd;
    }

    
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLightModeli(cmd.pname, cmd.param);
    }
}
