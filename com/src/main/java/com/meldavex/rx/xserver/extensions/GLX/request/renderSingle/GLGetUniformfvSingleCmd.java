/*
 * Reads a shader uniform as floats: run asks GLXUniformSize for the element count of the uniform
 * at the requested program and location, fills a float array of that size through the context's GL
 * renderer, and returns it in a float reply with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetUniformfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXUniformSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetUniformfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetUniformfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetUniformfv> {
    public GLGetUniformfvSingleCmd(final Client client, final RawGLsop_GetUniformfv r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender glRender = glXContext.getGL();
        int clientIndex = getClientIndex();

        // The size is queried before reading so the array matches what glGetUniformfv writes.
        int size = GLXUniformSize.GetUniformSize(glRender, raw.data.program, raw.data.location);
        float[] values;
        // A count of 3, for instance, gives a three-float array and a reply with count 3; a count
        // of 0 or below skips the GL read and takes the branch below.
        if (size > 0) {
            values = new float[size];
            glRender.glGetUniformfv(raw.data.program, raw.data.location, values);
        } else {
            // Unknown size: reply with a single zero value
            values = new float[1];
            values[0] = 0;
            size = 1;
        }

        return new RawGLGetUniformfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(size, values[0], values));

    }
}
