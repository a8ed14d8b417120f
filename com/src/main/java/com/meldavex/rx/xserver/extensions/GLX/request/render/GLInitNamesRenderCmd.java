/*
 * Replays an InitNames request by calling glInitNames; the constructor discards the raw request
 * because run needs no operand from it, so no field is kept.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_InitNames;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLInitNamesRenderCmd implements GLRenderCmd {

    public GLInitNamesRenderCmd(RawGLrop_InitNames cmd) {
    }

    
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glInitNames();
    }
}
