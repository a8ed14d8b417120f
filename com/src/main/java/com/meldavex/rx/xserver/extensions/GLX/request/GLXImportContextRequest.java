/*
 * Handles a request to import another client's context, which arrives either directly or wrapped
 * in a vendor-private-with-reply request. Both public constructors reduce their input to one raw
 * import request and wrap its context id. runRequest validates that id, builds three
 * attribute/value pairs from the resolved context (its XID, a zero and its screen number) and
 * records the owning client's index on the requester's GLX client. Only then does it send the
 * reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryContextReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXImportContextRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

/**
 * This request is sent by a client to import a sibling's context.
 */
public class GLXImportContextRequest extends ExtensionRequest<GLXOpCode, RawGLXImportContextRequest>
{
	@NotNull
	private final GLX_CONTEXT cid;

	// --------------------------------------------------------------------------------------------
	public GLXImportContextRequest( Client client, @NotNull RawGLXImportContextRequest r ) {
		this (client, r.getOpcode (), r.getMinorOpcode (), r );
	}
	public GLXImportContextRequest( Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r ) {
		// The vendor-private form copies the client index, sequence number and context id into a
		// fresh raw import request, so the private constructor and runRequest handle a single
		// shape.
		this (client, r.getOpcode (), r.getMinorOpcode (),
				new RawGLXImportContextRequest( r.clientIndex,r.sequenceNumber,
						new RawGLX_CONTEXT( r.importContext.cid ) ) );
	}
	private GLXImportContextRequest( Client client, OpCode opcode, GLXOpCode minorOpCode, @NotNull RawGLXImportContextRequest r ) {
		super( client, opcode, minorOpCode, r );
		cid = new GLX_CONTEXT( this, r.cid );
	}

	// --------------------------------------------------------------------------------------------
	@Override
	public void runRequest() throws ErrorException {
		// Every value in the reply comes from the validated context.
		GLXContext context = cid.validate ();

		// nprops counts pairs, so the array holds attributes at even indexes and values at odd
		// ones; 3 pairs need 6 ints, indexes 0 to 5.
		int nprops = 3;
		// attribute / value pairs
		int[] values = new int[nprops*2];
		int i = 0;

		int screen = context.getScreenNum ();
		values[i++] = 32778;
		values[i++] = context.getXID().value();
		values[i++] = 32779;
		values[i++] = 0;
		values[i++] = 32780;
		// The last write does not advance i because index 5 is the final slot.
		values[i] = screen;

		RawGLXQueryContextReply reply = new RawGLXQueryContextReply( getClientIndex (),getSequenceNumber (),nprops,values );
		GLXClient glXClient = (GLXClient) client.getGlxClient ();
		assert glXClient != null;
		// Records the index of the client that owns the imported context, before the reply goes
		// out.
		glXClient.setOther (context.getClient().getClientIndex ());
		sendReply( reply );
	}
}
