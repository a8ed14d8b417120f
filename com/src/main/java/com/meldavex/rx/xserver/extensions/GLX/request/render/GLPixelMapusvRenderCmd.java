/*
 * Wraps a decoded PixelMapusv request so that its map name, entry count and unsigned-short values
 * can be replayed on a renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelMapusv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPixelMapusvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PixelMapusv  cmd;

    public
    GLPixelMapusvRenderCmd(
        RawGLrop_PixelMapusv    _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The count travels separately from the array, and the values stay in the signed
        // representation in which the raw command stores them.
        _gl.glPixelMapusv(cmd.map, cmd.mapsize, cmd.values);
    }
}
