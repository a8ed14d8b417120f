/*
 * Answers a GLX single request for an unsigned-short pixel map. It asks the context's renderer how
 * many entries the requested map holds, reads that many values into an array of exactly that size,
 * and packs them into a reply tagged with the client index and sequence number. A negative size
 * means no values are read and the request takes the bad-length path.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleShort;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetPixelMapusvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetPixelMapusv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetPixelMapusvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetPixelMapusv> {
    public GLGetPixelMapusvSingleCmd(Client client, RawGLsop_GetPixelMapusv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        RawReply reply;

        // The entry count comes from the renderer's current state for raw.map, so the array below
        // matches what glGetPixelMapusv writes.
        int n = GLXImageSize.getPixelMapSize(gl, raw.map);

        if (n >= 0) {
            short[] values = new short[n];

            gl.glGetPixelMapusv(raw.map, values);

            reply = new RawGLGetPixelMapusvReply(clientIndex, sequenceNumber, new RawGLXNewSingleShort(n, values[0], values));
        } else {
            // An empty reply is built first so that safeBadLength has one to work with, and run
            // returns whatever safeBadLength gives back.
            reply = new RawGLGetPixelMapusvReply(clientIndex, sequenceNumber);
            reply = safeBadLength(glXContext, "bad glPixelMapusv size", reply);
        }

        return reply;
    }
}
