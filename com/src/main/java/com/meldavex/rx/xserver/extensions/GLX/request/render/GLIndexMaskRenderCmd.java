/*
 * Replays a decoded IndexMask request: run passes the stored mask to glIndexMask, which in
 * color-index mode selects the index bits that drawing may write.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_IndexMask;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLIndexMaskRenderCmd implements GLRenderCmd {

    private final RawGLrop_IndexMask cmd;

    public GLIndexMaskRenderCmd(RawGLrop_IndexMask cmd) {

        this.cmd = cmd;
    }

    
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glIndexMask(cmd.mask);
    }
}
