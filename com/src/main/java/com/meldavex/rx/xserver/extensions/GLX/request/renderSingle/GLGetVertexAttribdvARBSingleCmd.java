/*
 * Reads a vertex attribute as doubles: run sizes a double array from the parameter name via
 * findSize, lets the context's GL renderer fill it for the requested attribute index and name, and
 * returns the values in a double reply with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetVertexAttribdvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetVertexAttribdvARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetVertexAttribdvARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetVertexAttribdvARB> {
    public GLGetVertexAttribdvARBSingleCmd(final Client client, final RawGLsop_GetVertexAttribdvARB r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender glRender = glXContext.getGL();

        int n = GLConstants.findSize(raw.data.pname);
        double[] attrib = new double[n];
        int clientIndex = getClientIndex();
        // Index and pname come from the request's data block; the array is filled in place, and
        // with a findSize result of 4 the reply carries count 4, attrib[0] as the lead value and
        // all four doubles.
        glRender.glGetVertexAttribdvARB(raw.data.index, raw.data.pname, attrib);
        return new RawGLGetVertexAttribdvReply(clientIndex, sequenceNumber, new RawGLXNewSingleDouble(n, attrib[0], attrib));
    }
}
