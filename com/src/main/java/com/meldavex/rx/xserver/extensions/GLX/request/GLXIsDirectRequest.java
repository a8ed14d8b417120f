/*
 * Answers whether a context is direct, replying with 1 or 0. When the server settings force direct
 * rendering, the reply is 1 and the context id is never validated. Otherwise the context is
 * validated and its own direct flag is sent.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXIsDirectReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXIsDirectRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * This rpc is used to determine if a GLX context is direct.
 */
public class GLXIsDirectRequest extends ExtensionRequest<GLXOpCode, RawGLXIsDirectRequest>
{
	@NotNull
	private final GLX_CONTEXT cid;

	// --------------------------------------------------------------------------------------------
	public GLXIsDirectRequest( Client client, @NotNull RawGLXIsDirectRequest r ) {
		super( client, r );
		cid = new GLX_CONTEXT( this, r.cid );
	}

	// --------------------------------------------------------------------------------------------
	@Override
	public void runRequest() throws ErrorException {
		// When the forced setting is on, the validate call is skipped, so the reply does not
		// depend on cid at all.
		boolean isDirect = client.getXserver ().getSettings ().getGLXExtension ().isDirectRenderingForced ();
		if( !isDirect ) {
			GLXContext context = cid.validate ();
			isDirect = context.isDirect ();
		}
		// The reply carries the boolean as an int, 1 for direct and 0 otherwise.
		sendReply( new RawGLXIsDirectReply( getClientIndex (),sequenceNumber,isDirect ? 1 : 0 ) );
	}
}
