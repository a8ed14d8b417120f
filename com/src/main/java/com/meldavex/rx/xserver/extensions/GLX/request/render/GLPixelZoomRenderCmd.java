/*
 * Replays a decoded PixelZoom request by passing its horizontal and vertical zoom factors to the
 * renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelZoom;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPixelZoomRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PixelZoom    cmd;

    public
    GLPixelZoomRenderCmd(
        RawGLrop_PixelZoom  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The x factor must precede the y factor. Reversing them would swap the horizontal and
        // vertical scaling.
        _gl.glPixelZoom(cmd.xfactor, cmd.yfactor);
    }
}
