/*
 * Forwards a decoded Lightiv render request by passing light, pname and the integer params array
 * to glLightiv on the given renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lightiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightivRenderCmd implements GLRenderCmd {

    private final RawGLrop_Lightiv cmd;

    public GLLightivRenderCmd(RawGLrop_Lightiv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // No conversion or length check happens here; the decoded array goes through as is.
        gl.glLightiv(cmd.light, cmd.pname, cmd.params);
    }
}
