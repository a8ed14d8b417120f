/*
 * Replays a decoded Histogram request by forwarding target, width and internal format to
 * glHistogram, turning the integer sink field into a boolean.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Histogram;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLHistogramRenderCmd implements GLRenderCmd {

    private final RawGLrop_Histogram cmd;

    public GLHistogramRenderCmd(RawGLrop_Histogram cmd) {

        this.cmd = cmd;
    }

    
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Any nonzero sink, such as 1, gives true; only 0 gives false.
        gl.glHistogram(cmd.target, cmd.width, cmd.internalformat, cmd.sink != 0);
    }
}
