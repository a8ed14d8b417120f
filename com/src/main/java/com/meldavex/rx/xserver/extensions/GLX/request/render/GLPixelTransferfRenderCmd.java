/*
 * Replays a decoded PixelTransferf request by passing its parameter name and float value to the
 * renderer's pixel-transfer call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelTransferf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPixelTransferfRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PixelTransferf   cmd;

    public
    GLPixelTransferfRenderCmd(
        RawGLrop_PixelTransferf _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The parameter name comes first and the value second, matching the order of the renderer
        // method's arguments.
        _gl.glPixelTransferf(cmd.pname, cmd.param);
    }
}
