/*
 * Replays a decoded LightModeliv render request by handing its pname and integer params to
 * glLightModeliv on the supplied renderer; the thread data argument goes unused.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModeliv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightModelivRenderCmd implements GLRenderCmd {

    /**
     * Holds the decoded request as given; its fields are read on each run.
     */
    public final RawGLrop_LightModeliv cmd;

    public GLLightModelivRenderCmd(RawGLrop_LightModeliv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLightModeliv(cmd.pname, cmd.params);
    }
}
