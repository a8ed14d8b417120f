/*
 * Checks a legacy context-creation request on the direct path. The screen must be in range, the
 * context id must be acceptable as a new resource, and the requested visual must be attached to at
 * least one FBConfig of that screen. Nothing is created here, and a failed check throws
 * ErrorException.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateContextRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXScreenData;

import org.jetbrains.annotations.NotNull;

public class GLXCreateContextRequest extends ExtensionRequest<GLXOpCode,RawGLXCreateContextRequest> {
	public GLXCreateContextRequest(Client client, @NotNull RawGLXCreateContextRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		if (raw.screen < 0 || raw.screen >= client.getXserver().getGlobals().getScreenManager().getNumScreens()) {
			throw new ErrorException("Invalid screen number", ErrorCode.BadValue, raw.screen);
		}

		assertLegalNewResource(raw.cid.xid);

		// The range check above guarantees raw.screen is a valid screen index before its GLX
		// screen data is fetched.
		final GLXScreenData screenData = GLXExtension.findGLX(client.getXserver()).getDirectModeImpl().getScreenData(raw.screen);

		// A one-element array serves as a mutable flag because the anonymous visitor can only
		// capture effectively final locals. The visit keeps scanning after a match, so the flag
		// only ever goes from false to true.
		final boolean[] foundMatchingVisual = new boolean[] { false };
		screenData.iterateConfigsWithVisual(new GLXScreenData.ConfigVisitor() {
			@Override
			public void visit(GLXFBConfig config, XID visualID) {
				if (visualID.value() == raw.vid.xid) {
					foundMatchingVisual[0] = true;
				}
			}
		});

		if (!foundMatchingVisual[0]) {
			throw new ErrorException("no GLX support for this visual", ErrorCode.BadValue, raw.vid.xid);
		}
	}
}
