/*
 * Replays a decoded DeleteObject request by handing its object name to the backend's ARB delete
 * entry point when run is invoked.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteObject;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDeleteObjectRenderCmd implements GLRenderCmd {

    /**
     * Stored by reference at construction and never reassigned, so run sees whatever the request
     * object holds at that time.
     */
    private final RawGLrop_DeleteObject cmd;

    public GLDeleteObjectRenderCmd(RawGLrop_DeleteObject cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glDeleteObjectARB(cmd.object);
    }
}
