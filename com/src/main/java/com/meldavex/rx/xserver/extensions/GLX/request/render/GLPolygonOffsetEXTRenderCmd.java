/*
 * Holds a decoded PolygonOffsetEXT request and, when run, passes its factor and units values to
 * the renderer's EXT-suffixed offset call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonOffsetEXT;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPolygonOffsetEXTRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PolygonOffsetEXT cmd;

    public
    GLPolygonOffsetEXTRenderCmd(
        RawGLrop_PolygonOffsetEXT   _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The factor must precede the units. Swapping them would apply the slope scale as the
        // constant bias and the bias as the slope scale.
        _gl.glPolygonOffsetEXT(cmd.factor, cmd.units);
    }
}
