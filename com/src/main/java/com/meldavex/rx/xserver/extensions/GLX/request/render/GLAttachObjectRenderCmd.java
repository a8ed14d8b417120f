/*
 * Replays a decoded attach-object render op through the renderer's ARB entry point,
 * glAttachObjectARB, passing the container field first and the object field second, both exactly
 * as decoded.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_AttachObject;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLAttachObjectRenderCmd implements GLRenderCmd {

    private final RawGLrop_AttachObject cmd;

    public GLAttachObjectRenderCmd(RawGLrop_AttachObject cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glAttachObjectARB(cmd.container, cmd.object);
    }
}
