/*
 * Replays a decoded NV bind-attrib-location op after trimming its attribute name.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindAttribLocationNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindAttribLocationNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_BindAttribLocationNV cmd;

    public GLBindAttribLocationNVRenderCmd(RawGLrop_BindAttribLocationNV cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        final String rawAttrib = new String(cmd.name);
        // The name is cut at its first NUL character, so the bytes of "pos\0\0" give "pos". The
        // name must hold at least one NUL, because with none indexOf returns -1 and substring
        // throws. Both decoding and getBytes use the platform default charset.
        final String attrib = rawAttrib.substring(0, rawAttrib.indexOf((char) 0));
        gl.glBindAttribLocation(cmd.program, cmd.index, attrib.getBytes());
    }
}
