/*
 * Replays a CompressedTexSubImage2D request. It unwraps target, format and type from the header
 * through their value fields and passes them to gl.glCompressedTexSubImage2D, together with level,
 * both offsets, width, height and the image bytes.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexSubImage2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCompressedTexSubImage2DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_CompressedTexSubImage2D cmd;

    public GLCompressedTexSubImage2DRenderCmd(RawGLrop_CompressedTexSubImage2D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // the header's type slot carries the compressed image size
        gl.glCompressedTexSubImage2D(cmd.hdr.target.value, cmd.hdr.level, cmd.hdr.xoffset,
                cmd.hdr.yoffset, cmd.hdr.width, cmd.hdr.height, cmd.hdr.format.value, cmd.hdr.type.value, cmd.image);
    }
}
