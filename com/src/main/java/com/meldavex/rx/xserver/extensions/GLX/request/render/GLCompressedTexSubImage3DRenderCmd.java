/*
 * Replays a CompressedTexSubImage3D request, whose fields sit directly on the request rather than
 * in a header. It passes the region, format, imageSize and image bytes to
 * gl.glCompressedTexSubImage3D.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexSubImage3D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCompressedTexSubImage3DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_CompressedTexSubImage3D cmd;

    public GLCompressedTexSubImage3DRenderCmd(RawGLrop_CompressedTexSubImage3D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Unlike the 3D image command, the image bytes are passed here whatever the target is.
        gl.glCompressedTexSubImage3D(cmd.target, cmd.level, cmd.xoffset, cmd.yoffset, cmd.zoffset, cmd.width,
                cmd.height, cmd.depth, cmd.format, cmd.imageSize, cmd.image);
    }
}
