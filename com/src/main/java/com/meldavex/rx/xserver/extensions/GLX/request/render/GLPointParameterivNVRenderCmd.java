/*
 * Holds a decoded PointParameterivNV request and, when run, sends its parameter name and integer
 * array to the renderer's NV-suffixed call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterivNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPointParameterivNVRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PointParameterivNV   cmd;

    public
    GLPointParameterivNVRenderCmd(
        RawGLrop_PointParameterivNV _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The integer params array is forwarded unchanged. Its useful length is set by the
        // parameter name, not by this class.
        _gl.glPointParameterivNV(cmd.pname, cmd.params);
    }
}
