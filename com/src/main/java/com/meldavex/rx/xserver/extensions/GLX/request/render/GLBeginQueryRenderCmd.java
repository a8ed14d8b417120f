/*
 * Replays a decoded begin-query render op by passing its target and query id to the renderer's
 * glBeginQuery; nothing in the context thread data records that a query is open.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BeginQuery;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBeginQueryRenderCmd implements GLRenderCmd {

    private final RawGLrop_BeginQuery cmd;

    public GLBeginQueryRenderCmd(RawGLrop_BeginQuery cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBeginQuery(cmd.target, cmd.id);
    }
}
