/*
 * Replays a CompressedTexImage3D request, whose fields sit directly on the request rather than in
 * a header, by calling gl.glCompressedTexImage3D with its level, size, border and image data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexImage3D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCompressedTexImage3DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_CompressedTexImage3D cmd;

    public GLCompressedTexImage3DRenderCmd(RawGLrop_CompressedTexImage3D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Image bytes are passed only when target equals GL_TEXTURE_3D. For any other target, null
        // goes in their place and imageSize is still forwarded.
        gl.glCompressedTexImage3D(cmd.target, cmd.level, cmd.internalformat, cmd.width, cmd.height, cmd.depth,
                cmd.border, cmd.imageSize, cmd.target == GLConstants.GL_TEXTURE_3D.getValue() ? cmd.image : null);
    }
}
