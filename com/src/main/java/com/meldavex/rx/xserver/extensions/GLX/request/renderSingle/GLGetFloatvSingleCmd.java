/*
 * Answers a glGetFloatv single request. The result count comes first from a fixed table lookup on
 * pname, then from a context-dependent lookup through GLGetIntegervSingleCmd. The GL state is read
 * into a float array of that size and sent in a reply with the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetFloatvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetFloatv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetFloatvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetFloatv> {

    public GLGetFloatvSingleCmd(Client client, RawGLsop_GetFloatv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        final int arrayLen = getClientIndex();
        int n = GLConstants.findSize(raw.pname);
        float[] retval;
        // A table count of zero or less sends the lookup to the GL context instead. For example,
        // table 0 and contextual 16 give a sixteen-element read.
        if (n <= 0) {
            n = GLGetIntegervSingleCmd.findContextualSize(gl, raw.pname);
        }
        if (n > 0) {
            retval = new float[n];
            gl.glGetFloatv(raw.pname, retval);
        } else {
            n = 1;
            retval = new float[1];
        }
        return new RawGLGetFloatvReply(arrayLen, sequenceNumber, new RawGLXNewSingleFloat(n, retval[0], retval));
    }


}
