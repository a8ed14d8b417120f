/*
 * Replays a decoded Indexsv request: although it is the vector form, run passes its single
 * colorIndex field to the scalar glIndexs, setting the current color index.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexsv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLIndexsvRenderCmd implements GLRenderCmd {

    private final RawGLrop_Indexsv cmd;

    public GLIndexsvRenderCmd(RawGLrop_Indexsv cmd) {

        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glIndexs(cmd.colorIndex);
    }
}
