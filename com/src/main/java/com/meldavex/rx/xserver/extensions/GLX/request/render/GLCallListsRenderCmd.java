/*
 * Replays a decoded CallLists render op, executing numLists display lists whose ids are packed in
 * the request's lists payload.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CallLists;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCallListsRenderCmd implements GLRenderCmd {

    private final RawGLrop_CallLists cmd;

    public GLCallListsRenderCmd(RawGLrop_CallLists cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // listType tells GL how to read each id in that payload; the raw payload first goes
        // through the static helper GLTexImage1DRenderCmd.wrappixels.
        gl.glCallLists(cmd.numLists, cmd.listType, GLTexImage1DRenderCmd.wrappixels(cmd.lists));
    }

}
