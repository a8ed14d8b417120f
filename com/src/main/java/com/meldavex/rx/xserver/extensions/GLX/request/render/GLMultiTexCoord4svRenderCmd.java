/*
 * Replays a decoded MultiTexCoord4sv request on a renderer by forwarding its target and its
 * four-short vector.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord4sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLMultiTexCoord4svRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_MultiTexCoord4sv cmd;

    public
    GLMultiTexCoord4svRenderCmd(
        RawGLrop_MultiTexCoord4sv _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // There is no conversion between short and wider types here. The short array goes straight
        // to the short-typed renderer entry.
        _gl.glMultiTexCoord4sv(cmd.target, cmd.v);
    }
}
