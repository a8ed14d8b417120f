/*
 * Forwards a DrawElements request's mode, count and type to glDrawElements, together with a newly
 * allocated byte array of count bytes.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawElements;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

/**
 * {@link GLRenderCmd} implementation for rendering raw GLrop_DrawElements command.
 *
 * @see GLRenderCmd
 */
public class GLDrawElementsRenderCmd implements GLRenderCmd {
    private final RawGLrop_DrawElements cmd;

    public GLDrawElementsRenderCmd(RawGLrop_DrawElements cmd) {
        this.cmd = cmd;
    }

    /**
     * A negative count makes the array allocation throw NegativeArraySizeException before
     * glDrawElements is reached.
     */
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        //TODO: fix data being passed (i.e. indices)
        byte[] buf = new byte[cmd.count];
        gl.glDrawElements(cmd.mode, cmd.count, cmd.type, buf);
    }
}
