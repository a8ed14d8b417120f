/*
 * Wraps a decoded CopyTexSubImage3D op. run forwards target, level, three destination offsets,
 * source x and y, width and height to the renderer, and threadData is unused.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexSubImage3D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyTexSubImage3DRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyTexSubImage3D cmd;

    public GLCopyTexSubImage3DRenderCmd(RawGLrop_CopyTexSubImage3D cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // zoffset selects the destination layer; the copied source rectangle is still
        // two-dimensional, with no depth argument.
        gl.glCopyTexSubImage3D(cmd.target, cmd.level, cmd.xoffset, cmd.yoffset, cmd.zoffset, cmd.x, cmd.y, cmd.width, cmd.height);
    }
}
