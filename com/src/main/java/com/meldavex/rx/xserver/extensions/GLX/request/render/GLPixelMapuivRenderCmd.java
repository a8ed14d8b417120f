/*
 * Holds a decoded PixelMapuiv request and, when run, passes the map name, the entry count and the
 * unsigned-int value array to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelMapuiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPixelMapuivRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PixelMapuiv  cmd;

    public
    GLPixelMapuivRenderCmd(
        RawGLrop_PixelMapuiv    _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The values are passed in Java's signed int type. Treating them as unsigned is up to the
        // renderer, because no conversion happens here.
        _gl.glPixelMapuiv(cmd.map, cmd.mapsize, cmd.values);
    }
}
