/*
 * Replays a ColorSubTable request in two steps. It first applies the request's pixel header
 * through the shared setup in GLBitmapRenderCmd, then uploads the table entries with
 * gl.glColorSubTable.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorSubTable;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColorSubTableRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ColorSubTable cmd;

    public GLColorSubTableRenderCmd(RawGLrop_ColorSubTable cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
       // This runs first so that the state it sets from pixelHdr is already in place when gl reads
       // the table data in the next call.
       GLBitmapRenderCmd.setupState(gl, cmd.pixelHdr);
       gl.glColorSubTable(cmd.target, cmd.start, cmd.count, cmd.format, cmd.type, cmd.table);
    }
}
