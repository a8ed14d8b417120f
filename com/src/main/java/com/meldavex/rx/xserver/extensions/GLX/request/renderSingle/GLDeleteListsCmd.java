/*
 * Handles the GL single request that deletes a range of display lists. run passes the first list
 * and the range count to the context's GL renderer. It returns null, so no reply object is
 * produced.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteLists;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLDeleteListsCmd extends GLXRenderSingleRequest<RawGLsop_DeleteLists>
{

    public GLDeleteListsCmd(Client client, RawGLsop_DeleteLists cmd)
    {
        super(client, cmd);
    }

    @Override
    @Nullable
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        // Unlike most sibling commands, the list and range are read directly from raw, not from
        // raw.data.
        gl.glDeleteLists(raw.lists, raw.range);
        return null;
    }
}
