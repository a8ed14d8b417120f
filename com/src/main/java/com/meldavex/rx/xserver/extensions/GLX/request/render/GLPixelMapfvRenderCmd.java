/*
 * Replays a decoded float PixelMap request. It sends the map name, the entry count and the float
 * value array to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelMapfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPixelMapfvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PixelMapfv   cmd;

    public
    GLPixelMapfvRenderCmd(
        RawGLrop_PixelMapfv _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The mapsize argument is sent alongside the array rather than taken from the array's
        // length, so the decoded count decides how many entries are used.
        _gl.glPixelMapfv(cmd.map, cmd.mapsize, cmd.values);
    }
}
