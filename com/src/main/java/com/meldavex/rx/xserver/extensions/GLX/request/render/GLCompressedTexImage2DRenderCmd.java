/*
 * Replays a CompressedTexImage2D request. Target, level, internal format, width, height and border
 * come from the header, while imageSize and the image bytes sit on the request itself.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexImage2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCompressedTexImage2DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_CompressedTexImage2D cmd;

    public GLCompressedTexImage2DRenderCmd(RawGLrop_CompressedTexImage2D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Image bytes are passed only when target equals GL_TEXTURE_2D. For any other target, null
        // is passed in their place and imageSize is still forwarded unchanged.
        gl.glCompressedTexImage2D(cmd.hdr.target, cmd.hdr.level, cmd.hdr.internalformat, cmd.hdr.width,
                cmd.hdr.height, cmd.hdr.border, cmd.imageSize,
                cmd.hdr.target == GLConstants.GL_TEXTURE_2D.getValue() ? cmd.image : null);
    }
}
