/*
 * Answers whether a number names a display list in the client's GL context, returning the
 * renderer's boolean as 1 or 0 in a reply addressed by client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsListReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsList;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsListSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsList> {

    /**
     * Only a dedicated request builds this command, and the list name is read straight from
     * raw.list with no nested data payload.
     */
    public GLIsListSingleCmd(Client client, RawGLsop_IsList cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        return new RawGLIsListReply(clientIndex, sequenceNumber, gl.glIsList(raw.list) ? 1 : 0);
    }
}
