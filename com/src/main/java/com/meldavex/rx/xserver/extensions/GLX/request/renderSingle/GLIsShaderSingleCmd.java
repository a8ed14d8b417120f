/*
 * Answers a GLX single request asking whether a name is a shader object in the current context's
 * GL, replying with 1 or 0. It accepts either a decoded request or a vendor-private-with-reply
 * wrapper, which the second constructor converts into the specific request type.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsShaderReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsShader;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsShaderSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsShader> {
	public GLIsShaderSingleCmd( Client client, RawGLsop_IsShader raw ) {
		super( client, raw );
	}
	
    /**
     * Copies client index, sequence number, tag and the isShader payload out of the wrapper, and
     * passes its opcode and minor opcode to the superclass.
     */
    public GLIsShaderSingleCmd( Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r ) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
              new RawGLsop_IsShader(r.clientIndex, r.sequenceNumber, r.tag, r.isShader));
    }
    
    @Override
    public RawReply run( @NotNull GLXContext glXContext ) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        // The name checked is the data block's program field; the boolean result is encoded as 1
        // or 0.
        return new RawGLIsShaderReply(clientIndex, sequenceNumber, gl.glIsShader(raw.data.program)?1:0);
    }
}
