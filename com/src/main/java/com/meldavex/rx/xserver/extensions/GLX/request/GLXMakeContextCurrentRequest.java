/*
 * Makes a context current with separate draw and read drawables, for either a direct request or
 * one wrapped in vendor-private-with-reply. doRequest resolves the old context from the request
 * tag and validates the new context and both drawables. Plain windows are turned into GLX
 * drawables through GLXMakeCurrentRequest.findGLXWin. It then asks the indirect-mode
 * implementation to make the context current, and on success stores the drawable ids and registers
 * the context in the client's tag table. runRequest replies with that tag; a zero context id only
 * releases the old context and yields tag 0.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXMakeContextCurrentReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXMakeContextCurrentRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;

import org.jetbrains.annotations.NotNull;

/**
 * This request makes the specified GLX context the current context,
 * with separate draw and read drawables.
 */
public class GLXMakeContextCurrentRequest extends GLXTaggedRequest<RawGLXMakeContextCurrentRequest>
{
	@NotNull
	private final GLX_DRAWABLE did;
	@NotNull
	private final GLX_DRAWABLE readDid;
	@NotNull
	private final GLX_CONTEXT cid;

	// --------------------------------------------------------------------------------------------
	public GLXMakeContextCurrentRequest( Client client, @NotNull RawGLXMakeContextCurrentRequest r ) {
		super( client, r );
		did = new GLX_DRAWABLE( this, r.draw );
		readDid = new GLX_DRAWABLE( this, r.readDraw );
		cid = new GLX_CONTEXT( this, r.context );
	}
	public GLXMakeContextCurrentRequest( Client client, RawGLXVendorPrivateWithReplyRequest r ) {
		// The raw request is rebuilt from the vendor-private fields so that raw.tag and the other
		// fields read in doRequest exist in both forms.
		super( client, r.getOpcode(), r.getMinorOpcode(),
				new RawGLXMakeContextCurrentRequest( r.clientIndex,r.sequenceNumber,
						r.screen, r.makeReadCurrent.drawable, r.makeReadCurrent.readDrawable, r.makeReadCurrent.contextId ) );
		did = new GLX_DRAWABLE( this, r.makeReadCurrent.drawable );
		readDid = new GLX_DRAWABLE( this, r.makeReadCurrent.readDrawable );
		cid = new GLX_CONTEXT( this, r.makeReadCurrent.contextId );
	}

	// --------------------------------------------------------------------------------------------
	private int doRequest() throws ErrorException {

		GLXClient glXClient = (GLXClient) client.getGlxClient ();

		// Boolean to know for sure if we created a GLX drawable.
		// This ends up being implicitly created based on the window type
		boolean[] drawCreated = new boolean[1];
		// One-element arrays serve as out-parameters that findGLXWin sets when it creates a
		// drawable, so the failure path destroys only drawables created by this request.
		boolean[] readCreated = new boolean[1];

		int mytag = 0;
		GLXContext oldContext;

		assert glXClient != null;
		// Tag 0 means the client has no current context; a nonzero tag must map to a context in
		// this client's table that is in GL_RENDER mode.
		if( raw.tag != 0 ) {
			oldContext = glXClient.getContextFromTag( raw.tag );
			if( oldContext == null ) {
				throw new ErrorException( "Invalid context tag",ErrorCode.GLXBadContext,raw.tag );
			}
			if( oldContext.getRenderMode () != GLConstants.GL_RENDER.getValue () ) {
				throw new ErrorException( "Bad context state",ErrorCode.GLXBadContextState,oldContext.getXID ().value () );
			}
		} else {
			oldContext = null;
		}

		Object drawObject;
		GLXDrawable glXDrawable = null;
		GLXDrawable readDrawable = null;

		GLXContext context;
		if( cid.getValue() != 0 ) {
			context = cid.validate ();

			if(context != oldContext)
			{
				// A context current elsewhere is refused with BadAccess, except for the
				// vendor-private-with-reply minor opcode; making the old context current again
				// skips these checks.
				if( context.isCurrent() && ( minorOpcode != GLXOpCode.GLX_VendorPrivateWithReply ) )
				{
					throw new ErrorException( "Context is already current for another thread (" + cid + ")",ErrorCode.BadAccess );
				}
				if( (oldContext != null) && ( oldContext.getRenderMode() != GLConstants.GL_RENDER.getValue() ) )
				{
					throw new ErrorException( "Bad context state",ErrorCode.GLXBadContextState,raw.tag );
				}
			}

			// mytag starts as the context's existing tag and is replaced after a successful
			// makeCurrent.
			mytag = context.getTag();

			drawObject = did.validate ();

			// if it's a window, we need to do some checking
			if( drawObject instanceof Window ) {
				// Find a GLXWindow using the visual and screen number of the window.
				// If there isn't one, that drawable asked for has never been rendered to,
				//  so make a new glx window with that this drawable id.
				glXDrawable = GLXMakeCurrentRequest.findGLXWin( (Window)drawObject,context.getSurfaceAttribs(),client,drawCreated );
			} else {
				glXDrawable = (GLXDrawable) drawObject;  // a real, valid glx drawable
			}

			// When the read id equals the draw id, the same drawable object is reused, so the
			// window is resolved once.
			if( !readDid.getID ().equals ( did.getID () ) ) {
				drawObject = readDid.validate ();

				if( drawObject instanceof Window ) {
					readDrawable = GLXMakeCurrentRequest.findGLXWin( (Window)drawObject,context.getSurfaceAttribs(),client,readCreated );
				} else {
					readDrawable = (GLXDrawable) drawObject;
				}
			}
			else {
				readDrawable = glXDrawable;
			}
		}
		else // no context
		{
			context = null;
		}

		boolean ret;
		if (context != null)
		{
			if( (oldContext != null) && (oldContext != context) )
			{
				// glXDrawable is set whenever context is non-null; the flag passed is true when
				// the new draw drawable's XID differs from the old context's drawable id.
				oldContext.stopUsingCntxt( glXDrawable.getXID().value() != oldContext.getDID().value());
			}

			GLXExtension.GLXExtensionIndirect ext = GLXExtension.findGLX( client.getXserver() ).getIndirectModeImpl();
			// A false result leads to cleanup and a BadAccess error, and no state is recorded on
			// the context.
			ret = ext.getDDglX().makeCurrent( glXDrawable,readDrawable,context );
			if( !ret )
			{
				// The read drawable is destroyed only if it is distinct from the draw drawable,
				// implicit, and created here, so one object is never destroyed twice.
				if( !readDrawable.equals( glXDrawable ) && readDrawable.isImplicit() && readCreated[0] ) {
					// We created an implicit glx readdrawable which never became valid
					readDrawable.destroy();
				}
				if( glXDrawable.isImplicit() && drawCreated[0] ) {
					// We created an implicit glx drawable which never became valid
					glXDrawable.destroy ();
				}

				throw new ErrorException( "failed to make context current (" + cid+")",ErrorCode.BadAccess );
			}

			// finish successfully
			context.setDID((GLXDrawableID) glXDrawable.getXID ());
			context.setReadDrawID( (GLXDrawableID) readDrawable.getXID ());
		} else {

			// With no new context, any old one is released with false and the request still
			// succeeds, returning tag 0.
			if( oldContext != null) {
				oldContext.stopUsingCntxt( false );
			}
			ret =  true;
		}

		if((context != null) && ret) {
			// The tag from the client's tag table is what the reply returns; startUsingCntxt runs
			// only after registration.
			mytag = glXClient.addContextToTagTable(context);
			context.startUsingCntxt();
		}

		return mytag;
	}
	// --------------------------------------------------------------------------------------------
	@Override
	public void runRequest() throws ErrorException {
		// The reply carries the tag from doRequest, which is 0 when no context was made current.
		int mytag = doRequest ();
		int index = client.getClientIndex ();
		RawGLXMakeContextCurrentReply reply = new RawGLXMakeContextCurrentReply( index, sequenceNumber, mytag );
		sendReply( reply );
	}
}
