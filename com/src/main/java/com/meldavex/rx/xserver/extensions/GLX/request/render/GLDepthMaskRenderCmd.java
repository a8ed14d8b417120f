/*
 * Replays a decoded DepthMask request, turning the wire flag into a boolean before calling the
 * backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DepthMask;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDepthMaskRenderCmd implements GLRenderCmd {

    /**
     * Holds the decoded request whose flag byte drives the mask; for example, 0 gives false, while
     * 1 or 255 both give true.
     */
    private final RawGLrop_DepthMask cmd;

    public GLDepthMaskRenderCmd(RawGLrop_DepthMask cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The flag arrives as an X BOOL byte; any nonzero value enables depth writes.
        gl.glDepthMask(cmd.flag != 0);
    }
}
