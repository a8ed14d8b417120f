/*
 * Replays a decoded BufferData render op, asking the GL interface to create buffer storage of the
 * requested size for a target with a usage hint.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BufferData;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBufferDataRenderCmd implements GLRenderCmd {

    private final RawGLrop_BufferData cmd;

    public GLBufferDataRenderCmd(RawGLrop_BufferData cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {

        // null reaches glBufferData when nulldata is nonzero or size is negative; e.g. nulldata 0
        // and size 16 give a 16-byte zero-filled array, and the size check keeps a negative size
        // from throwing NegativeArraySizeException.
        byte[] data = null;
        if (cmd.nulldata == 0 && cmd.size >= 0) {
            data = new byte[cmd.size];
        }

        gl.glBufferData(cmd.target, cmd.size, data, cmd.usage);
    }
}
