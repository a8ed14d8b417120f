/*
 * Replays a texture-priority request by passing the request's count, texture names and priorities
 * to the renderer's glPrioritizeTextures in one call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PrioritizeTextures;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPrioritizeTexturesRenderCmd implements GLRenderCmd
{
    private final RawGLrop_PrioritizeTextures cmd;

    public GLPrioritizeTexturesRenderCmd(RawGLrop_PrioritizeTextures cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The count n travels separately from the two arrays, and nothing here checks that
        // textures and priorities each hold n entries.
        gl.glPrioritizeTextures(this.cmd.n, this.cmd.textures, this.cmd.priorities);
    }
}
