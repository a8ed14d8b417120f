/*
 * Answers a GLX single request asking whether a name is a program object in the current context's
 * GL, replying with 1 for yes and 0 for no. Requests arrive either already decoded or wrapped in a
 * vendor-private-with-reply request, which the second constructor unpacks before handing off to
 * the shared base class.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsProgramReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsProgram;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsProgramSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsProgram> {
	public GLIsProgramSingleCmd( Client client, RawGLsop_IsProgram r ) {
		super( client, r );
	}
	
    /**
     * Builds the specific request from the wrapper, copying its client index, sequence number, tag
     * and isProgram payload, and passes the wrapper's opcode and minor opcode up.
     */
    public GLIsProgramSingleCmd( Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r ) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
              new RawGLsop_IsProgram(r.clientIndex, r.sequenceNumber, r.tag, r.isProgram));
    }

    @Override
	public RawReply run( @NotNull GLXContext glXContext ) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
		// The GL boolean goes out as an int, true as 1 and false as 0.
		return new RawGLIsProgramReply(clientIndex, sequenceNumber, gl.glIsProgram(raw.data.program)?1:0);
	}
}
