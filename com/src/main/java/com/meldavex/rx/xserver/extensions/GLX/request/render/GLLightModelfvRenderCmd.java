/*
 * Replays a decoded LightModelfv request: run passes the stored pname and float params array to
 * glLightModelfv unchanged, with no check that the array length suits pname.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModelfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightModelfvRenderCmd implements GLRenderCmd {

    private final RawGLrop_LightModelfv cmd;

    public GLLightModelfvRenderCmd(RawGLrop_LightModelfv cmd) {

        this.cmd = cmd;
    }

    
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLightModelfv(cmd.pname, cmd.params);
    }
}
