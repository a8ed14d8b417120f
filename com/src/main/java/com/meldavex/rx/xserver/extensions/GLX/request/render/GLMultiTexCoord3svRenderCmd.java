/*
 * Stores a decoded MultiTexCoord3sv render request and replays it on a renderer later. On replay
 * it passes the target and the three-short vector through unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord3sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLMultiTexCoord3svRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_MultiTexCoord3sv cmd;

    public
    GLMultiTexCoord3svRenderCmd(
        RawGLrop_MultiTexCoord3sv _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The vector is passed exactly as the raw command holds it, so its length depends entirely
        // on how the request was decoded.
        _gl.glMultiTexCoord3sv(cmd.target, cmd.v);
    }
}
