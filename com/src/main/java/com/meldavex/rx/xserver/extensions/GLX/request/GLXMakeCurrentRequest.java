/*
 * Handles a GLX make-current request by checking the drawable and context IDs, finding the
 * client's old context from its old tag, binding the new context to the drawable through the
 * indirect-mode driver, and replying with a tag. preMakeCurrent does all the checking and binding,
 * and runRequest only wraps the returned tag in a reply. When the drawable is a core window,
 * findGLXWin reuses or creates an implicit GLX window owned by the server client.
 * lookupImplicitGLXWin finds such windows by scanning the server client's resources. A zero
 * drawable releases the old context instead of binding a new one.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXMakeCurrentReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXMakeCurrentRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.GLXVisualManager;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmap;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindowID;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLXMakeCurrentRequest extends ExtensionRequest<GLXOpCode, RawGLXMakeCurrentRequest> {

	private final @NotNull GLX_DRAWABLE did;
	private final @NotNull GLX_CONTEXT cid;
	private final @NotNull XServer server;

	public GLXMakeCurrentRequest (Client client, @NotNull RawGLXMakeCurrentRequest r) {
		super(client, r);
		did = new GLX_DRAWABLE(this, r.did);
		cid = new GLX_CONTEXT(this, r.cid);
		server = client.getXserver();
	}

	/**
	 * A nonzero drawable with a zero context is rejected; every other combination, including both
	 * zero, passes this check.
	 */
	private boolean isBadIDs () {
		if (did.getID().value() != 0 && cid.getValue() == 0)
			return true;

		return false;
	}

	/**
	 * Scans every GLX window resource owned by the server client and returns the first whose core
	 * window XID equals the given window's XID, or null if none matches, so the cost grows with
	 * the number of GLX windows.
	 */
	public static @Nullable GLXWindow lookupImplicitGLXWin (Window win) {
		XServer server = win.getServer();
		ResourceTypeManager rtm = server.getGlobals().getResourceTypeManager();
		Client serverClient = server.getClientManager().getServerClient();
		List<Resource> glXWins = serverClient.getResourceManager().lookupAllByType(rtm.rtGLXWindow);
		ResourceProxy proxy;
		GLXWindow glXWin;

		for (Resource aResource : glXWins) {
			proxy = (ResourceProxy)aResource.getValue();
			glXWin = (GLXWindow)proxy.getValue();
			if (glXWin != null && glXWin.getCoreXID().value() == win.getXID().value())
				return glXWin;
		}

		return null;
	}

	/**
	 * Returns the existing implicit GLX window for the core window, or creates one under a fake ID
	 * of the server client, registered as a resource and tagged with the controlling client's
	 * index. wasCreated[0] is set to true only on creation and is left untouched on reuse, so
	 * callers must pass it in as false.
	 */
	public static @NotNull GLXWindow findGLXWin (@NotNull Window win, @Nullable GLXSurfaceAttributes attr, Client controlClient, boolean[] wasCreated) {
		GLXWindow glXWin;
		if ((glXWin = lookupImplicitGLXWin(win)) != null)
			return glXWin;

		XServer server = win.getServer();
		Client serverClient = server.getClientManager().getServerClient();
		GLXWindowID gid = new GLXWindowID(serverClient.fakeClientID().value());
		GLXVisualManager visManager = GLXVisualManager.findVisualManager(server, win.getScreen().getMyNum());

		GLXFBConfig config;
		// The context's surface attributes choose the config when present; otherwise the lookup
		// goes by the window's visual ID.
		if (attr != null)
			config = visManager.glXGetFBConfigFromAttr(attr);
		else
			config = visManager.glXGetFBConfigFromVID(win.getVisual().getXID());
		glXWin = new GLXWindow(serverClient, gid, config, win.getXID());
		wasCreated[0] = true;
		glXWin.setControlClientIndex(controlClient.getClientIndex());
		glXWin.addToResource();

		return glXWin;
	}

	/**
	 * Returns the tag for the reply: a fresh tag-table entry for the new context on success, or
	 * the old tag when only releasing.
	 */
	private int preMakeCurrent () throws ErrorException {
		GLXContext context;
		GLXContext oldContext;
		GLXClient glXClient;
		int tag;
		GLXDrawable glXDraw;
		GLXDrawable contextDraw;
		boolean[] wasCreated = new boolean[1];

		if (isBadIDs())
			throw new ErrorException("glXMakeCurrent: context and/or drawable " + did.getID() + " is invalid", ErrorCode.BadMatch);

		// An old tag of zero means no context was current. Otherwise the old context is looked up
		// in this client's tag table, and it stays null if the client has no GLX state.
		if (raw.oldTag != 0) {
			if ((glXClient = (GLXClient)client.getGlxClient()) != null)
				oldContext = glXClient.getContextFromTag(raw.oldTag);
			else
				oldContext = null;
		} else
			oldContext = null;

		if (cid.getValue() != 0) {
			context = cid.validate();
			tag = context.getTag();
			contextDraw = context.getGLXDrawable();
			// Rebinding the same context skips these checks, so a client may make its own current
			// context current again.
			if (context != oldContext) {
				if (context.isCurrent())
					throw new ErrorException("glXMakeCurrent: context " + cid.getContextID() + " is already current for another thread", ErrorCode.BadAccess);

				// Switching away from an old context is refused while that old context is not in
				// GL_RENDER mode.
				if (oldContext != null && oldContext.getRenderMode() != GLConstants.GL_RENDER.getValue())
					throw new ErrorException("Bad context state", ErrorCode.GLXBadContextState, raw.oldTag);
			}
		} else {
			context = null;
			contextDraw = null;
			// With no context, nothing later assigns a tag, so the reply echoes the old tag.
			tag = raw.oldTag;
		}

		GLXExtension.GLXExtensionIndirect ext = GLXExtension.findGLX(server).getIndirectModeImpl();
		boolean ret;

		if (did.getID().value() != 0) {
			Object drawObject = did.validate();
			// isBadIDs already rejected a nonzero drawable with a zero context, so context is
			// non-null here.
			assert context != null;

			// A core window is turned into an implicit GLX window whose config is chosen by the
			// context's surface attributes; any other validated object is used directly as a GLX
			// drawable.
			if (drawObject instanceof Window)
				glXDraw = findGLXWin((Window)drawObject, context.getSurfaceAttribs(), client, wasCreated);
			else
				glXDraw = (GLXDrawable)drawObject;

			if (contextDraw != null) {
				Window win;
				if (contextDraw instanceof GLXWindow && (win = ((GLXWindow)contextDraw).getWindow()) != null) {
					if (!win.getVisual().getXID().equals(win.getVisual().getXID()))
						throw new ErrorException("glXMakeCurrent: visuals don't match " + win.getVisual().getXID(), ErrorCode.BadMatch);
				}
			} else {
				// When the context has no drawable yet, a GLX pixmap or window whose underlying
				// core object is gone is reported as GLXBadDrawable with its XID.
				GLXDrawableType glXDrawType = glXDraw.getType();

				if (glXDrawType == GLXDrawableType.GLXPIXMAP) {
					GLXPixmap glXPix = (GLXPixmap)glXDraw;

					if (glXPix.getPixmap() == null)
						throw new ErrorException("Bad drawable", ErrorCode.GLXBadDrawable, glXPix.getXID().value());
				} else if (glXDrawType == GLXDrawableType.GLXWINDOW) {
					GLXWindow glXWin = (GLXWindow)glXDraw;

					if (glXWin.getWindow() == null)
						throw new ErrorException("Bad drawable", ErrorCode.GLXBadDrawable, glXWin.getXID().value());
				}
			}

			// The old context is released before the new one is bound; the flag is true when the
			// new drawable differs from the drawable the old context was bound to.
			if (oldContext != null && oldContext != context)
				oldContext.stopUsingCntxt(glXDraw.getXID().value() != oldContext.getDID().value());

			// The same drawable is passed as both the draw and the read target.
			if (!(ret = ext.getDDglX().makeCurrent(glXDraw, glXDraw, context))) {
				// drop an implicit window created just for this request
				if (glXDraw.isImplicit() && wasCreated[0])
					glXDraw.destroy();

				throw new ErrorException("glXMakeCurrent: failed for context " + cid.getContextID(), ErrorCode.BadAccess);
			}

			// Both the draw and the read drawable IDs of the context record the bound drawable.
			GLXDrawableID id = (GLXDrawableID)glXDraw.getXID();
			context.setDID(id);
			context.setReadDrawID(id);
		} else if (oldContext != null) {
			oldContext.stopUsingCntxt(false);
			ret = ext.getDDglX().makeCurrent(null, null, oldContext);
		} else
			ret = true;

		// On success the context gets a fresh tag from the client's tag table, which replaces the
		// tag read from the context earlier. The GLXClient must already exist, and
		// GLXQueryVersionRequest creates it in indirect mode.
		if (context != null && ret) {
			glXClient = (GLXClient)client.getGlxClient();
			assert glXClient != null;
			tag = glXClient.addContextToTagTable(context);
			context.startUsingCntxt();
		}

		return tag;
	}

	@Override
	public void runRequest () throws ErrorException {
		int tag = preMakeCurrent();
		RawGLXMakeCurrentReply reply = new RawGLXMakeCurrentReply(client.getClientIndex(), sequenceNumber, tag);
		sendReply(reply);
	}

	@Override
	public boolean equals (Object o) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		if (!super.equals(o))
			return false;

		GLXMakeCurrentRequest that = (GLXMakeCurrentRequest)o;

		// equals and hashCode both cover the base request plus the drawable, context and server,
		// which keeps the two consistent.
		return cid.equals(that.cid) && did.equals(that.did) && server.equals(that.server);
	}

	@Override
	public int hashCode () {
		int result = super.hashCode();

		result = 31 * result + did.hashCode();
		result = 31 * result + cid.hashCode();
		result = 31 * result + server.hashCode();

		return result;
	}
}
