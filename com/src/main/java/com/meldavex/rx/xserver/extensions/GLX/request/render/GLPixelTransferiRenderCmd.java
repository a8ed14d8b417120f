/*
 * Stores a decoded PixelTransferi request and, when run, sets one pixel-transfer parameter on the
 * renderer using an integer value.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelTransferi;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPixelTransferiRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PixelTransferi   cmd;

    public
    GLPixelTransferiRenderCmd(
        RawGLrop_PixelTransferi _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // Both fields are read from the raw command at run time, so repeated runs apply the same
        // setting.
        _gl.glPixelTransferi(cmd.pname, cmd.param);
    }
}
