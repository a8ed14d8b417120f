/*
 * Validates a context-creation request that carries an attribute list, on the direct-rendering
 * path, without creating anything here. runRequest first checks the screen index against the
 * screen manager's count, then checks the FBConfig id with the direct-mode GLX implementation. It
 * then hands the attribute pairs to LISTofATTRIBUTE_PAIR.validateDirectMode, along with the direct
 * flag, the client's GLX extension string and the new context id. Each check throws ErrorException
 * on failure, which skips the checks after it.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateContextAttribsARBRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.LISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXClient;

import org.jetbrains.annotations.NotNull;

public class GLXCreateContextAttribsARBRequest extends ExtensionRequest<GLXOpCode,RawGLXCreateContextAttribsARBRequest> {
	/**
	 * Keeps the typed raw request passed to the constructor; runRequest reads fbid, attribs,
	 * direct and cid through this field.
	 */
	private final RawGLXCreateContextAttribsARBRequest r;

	public GLXCreateContextAttribsARBRequest(Client client, @NotNull RawGLXCreateContextAttribsARBRequest r) {
		super(client, r);

		this.r = r;
	}

	@Override
	public void runRequest() throws ErrorException {
		if (raw.screen < 0 || raw.screen >= client.getXserver().getGlobals().getScreenManager().getNumScreens()) {
			// An out-of-range screen here is reported as GLXBadFBConfig carrying the screen
			// number, not as BadValue.
			throw new ErrorException("Invalid screen", ErrorCode.GLXBadFBConfig, raw.screen);
		}

		GLXExtension.GLXExtensionDirect directMode = GLXExtension.findGLX(client.getXserver()).getDirectModeImpl();
		if (directMode.isInvalidFBConfigID(r.fbid.xid)) {
			throw new ErrorException("FBConfig is illegal", ErrorCode.GLXBadFBConfig, r.fbid.xid);
		}

		GLXClient glxClient = (GLXClient)getClient().getGlxClient();
		// A client with no GLX client state yields a null extension string, which is passed on
		// unchanged to the attribute validation.
		String extensions = glxClient == null ? null : glxClient.getGlxExtensions();
		LISTofATTRIBUTE_PAIR.validateDirectMode(r.attribs.data, r.direct != 0, extensions, r.cid.xid);
	}
}
