/*
 * Replays a ColorTable request in two steps. It first applies the request's pixel header through
 * the shared setup in GLBitmapRenderCmd, then defines the whole table with gl.glColorTable.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorTable;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColorTableRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ColorTable cmd;

    public GLColorTableRenderCmd(RawGLrop_ColorTable cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
       // This runs before the upload so that the state it sets from hdr applies when gl reads the
       // width entries of the table.
       GLBitmapRenderCmd.setupState(gl, cmd.hdr);
       gl.glColorTable(cmd.target, cmd.internalFormat, cmd.width, cmd.format, cmd.type, cmd.table);
    }
}
