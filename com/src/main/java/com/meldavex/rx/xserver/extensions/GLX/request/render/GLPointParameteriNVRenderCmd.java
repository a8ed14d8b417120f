/*
 * Replays a decoded PointParameteriNV request by forwarding its parameter name and single integer
 * value to the renderer's NV-suffixed call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameteriNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPointParameteriNVRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PointParameteriNV    cmd;

    public
    GLPointParameteriNVRenderCmd(
        RawGLrop_PointParameteriNV  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The NV entry point keeps the integer form of the value, whereas the float commands use
        // their own entry points.
        _gl.glPointParameteriNV(cmd.pname, cmd.param);
    }
}
