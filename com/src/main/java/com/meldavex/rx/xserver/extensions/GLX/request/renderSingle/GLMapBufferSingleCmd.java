/*
 * Maps a GL buffer for the current context and replies with the resulting 64-bit value split into
 * two 32-bit ints. The request arrives either decoded or inside a vendor-private-with-reply
 * wrapper. The two static helpers do the split.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLMapBufferReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_MapBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLMapBufferSingleCmd extends GLXRenderSingleRequest<RawGLsop_MapBuffer> {
	public GLMapBufferSingleCmd( Client client, RawGLsop_MapBuffer r ) {
		super( client, r );
	}
	
    public GLMapBufferSingleCmd( Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r ) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
              new RawGLsop_MapBuffer(r.clientIndex, r.sequenceNumber, r.tag, r.mapBuffer));
    }
    
    @Override
    public RawReply run( @NotNull GLXContext glXContext ) throws ErrorException {
        // Access is passed before target, as the IGLRender call takes them.
        long result = glXContext.getGL().glMapBuffer(raw.data.access, raw.data.target);
        int clientIndex = getClientIndex();
        // the mapped address is sent back split into its low and high 32-bit words
        return new RawGLMapBufferReply(clientIndex, sequenceNumber, 1, getLowWord(result), getHighWord(result) );
    }

    /**
     * Shifts the upper 32 bits down and truncates. For 0x0000_0001_8000_0000 this gives 1.
     */
    protected static int getHighWord(long val) {
        return (int)(val >>> 32);
    }

    /**
     * Casting keeps only the lower 32 bits. For 0x0000_0001_8000_0000 this gives 0x8000_0000,
     * which reads as -2147483648 as a Java int.
     */
    protected static int getLowWord(long val) {
        return (int)val;
    }
}
