/*
 * Reads a shader uniform as integers: the uniform's element count comes from GLXUniformSize for
 * the requested program and location, an int array of that length is filled by the context's GL
 * renderer, and an integer reply returns it with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetUniformivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXUniformSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetUniformiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetUniformivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetUniformiv> {

    public GLGetUniformivSingleCmd(final Client client, final RawGLsop_GetUniformiv r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender glRender = glXContext.getGL();
        int clientIndex = getClientIndex();

        // The size is passed unchanged as the reply count, so a size of 2 gives two ints, with
        // values[0] also sent as the lead value.
        int size = GLXUniformSize.GetUniformSize(glRender, raw.data.program, raw.data.location);
        int[] values = new int[size];

        glRender.glGetUniformiv(raw.data.program, raw.data.location, values);
        return new RawGLGetUniformivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(size, values[0], values));
    }
}
