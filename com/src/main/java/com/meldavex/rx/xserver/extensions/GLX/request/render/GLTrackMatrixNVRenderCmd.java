/*
 * Forwards a track-matrix request to the renderer, passing target, address, matrix and transform
 * unchanged in that order; the context data argument is not used.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TrackMatrixNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTrackMatrixNVRenderCmd implements GLRenderCmd {
    private final RawGLrop_TrackMatrixNV cmd;

    public GLTrackMatrixNVRenderCmd(RawGLrop_TrackMatrixNV r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glTrackMatrixNV(this.cmd.target, this.cmd.address, this.cmd.matrix,
                this.cmd.transform);
    }
}
