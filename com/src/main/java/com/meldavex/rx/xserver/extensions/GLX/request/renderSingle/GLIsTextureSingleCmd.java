/*
 * Answers a GLX single request asking whether a name is a texture in the current context's GL,
 * replying with 1 for yes or 0 for no. A vendor-private-with-reply wrapper can also be turned into
 * this command through the second constructor.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsTextureReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsTexture;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsTextureSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsTexture> {
	public GLIsTextureSingleCmd( Client client, RawGLsop_IsTexture r ) {
		super( client, r );
	}
	
    /**
     * Builds the specific request from the wrapper's client index, sequence number, tag and
     * isTexture payload, keeping the wrapper's opcode and minor opcode.
     */
    public GLIsTextureSingleCmd( Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r ) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
              new RawGLsop_IsTexture(r.clientIndex, r.sequenceNumber, r.tag, r.isTexture));
    }
    
    @Override
    public RawReply run( @NotNull GLXContext glXContext ) {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        // Reads the texture name from the data block and maps true to 1 and false to 0.
        return new RawGLIsTextureReply(clientIndex, sequenceNumber, gl.glIsTexture(raw.data.texture)?1:0);
    }
}
