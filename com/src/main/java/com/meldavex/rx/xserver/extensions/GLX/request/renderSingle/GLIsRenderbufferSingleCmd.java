/*
 * Answers a GLX single request asking whether an id names a renderbuffer in the current context's
 * GL, replying 1 or 0. The request may arrive decoded or inside a vendor-private-with-reply
 * wrapper. Either way, run reads the id from the raw request's data block.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsRenderbufferReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsRenderbuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsRenderbufferSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsRenderbuffer> {
	public GLIsRenderbufferSingleCmd( Client client, RawGLsop_IsRenderbuffer r ) {
		super( client, r );
	}
	
    /**
     * Unwraps a vendor-private request: client index, sequence number, tag and the isRenderbuffer
     * payload form the specific request, and the wrapper's opcode and minor opcode go to the
     * superclass.
     */
    public GLIsRenderbufferSingleCmd( Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r ) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
              new RawGLsop_IsRenderbuffer(r.clientIndex, r.sequenceNumber, r.tag, r.isRenderbuffer));
    }
    
    @Override
    public RawReply run( @NotNull GLXContext glXContext ) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        // A true answer becomes 1 and false becomes 0 in the reply.
        return new RawGLIsRenderbufferReply(clientIndex, sequenceNumber, gl.glIsRenderbuffer(raw.data.id)?1:0);
    }
}
