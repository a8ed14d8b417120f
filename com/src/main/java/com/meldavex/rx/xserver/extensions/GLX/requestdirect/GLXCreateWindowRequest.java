/*
 * Validates a GLX window request on the direct path. It checks the screen via the base class, then
 * the FBConfig, which must exist and have the window bit set. Last, the core window must be found
 * for this client and lie on the requested screen. Unlike the pixmap request, the FBConfig is
 * checked before the drawable, so a request wrong in both reports GLXBadFBConfig.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXScreenRequest;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class GLXCreateWindowRequest extends GLXScreenRequest<RawGLXCreateWindowRequest> {
	public GLXCreateWindowRequest(Client client, @NotNull RawGLXCreateWindowRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateScreen();

		GLXExtension.GLXExtensionDirect directImpl = GLXExtension.findGLX(client.getXserver()).getDirectModeImpl();
		GLXFBConfig config = directImpl.getFBConfig(raw.fbid.xid);
		if (config == null) {
			throw new ErrorException("FBConfig is illegal", ErrorCode.GLXBadFBConfig, raw.fbid.xid);
		} else if ((config.drawableType & 1) == 0) { // GLX_WINDOW_BIT
			throw new ErrorException("FBConfig is incompatible" + raw.fbid.xid,  ErrorCode.BadMatch);
		}

		WINDOW win = new WINDOW(this, raw.win);

		// A lookupWindow result of null becomes BadWindow carrying the raw window id value.
		Window window = client.lookupWindow(win.getWindowID());
		if (window == null) {
			throw new ErrorException("can't find window", ErrorCode.BadWindow, win.getWindowID().value());
		}
		// Windows on a different screen than the one named in the request fail with BadMatch.
		if (window.getScreen().getMyNum() != raw.screen) {
			throw new ErrorException("screen mismatch" + raw.screen,  ErrorCode.BadMatch);
		}
	}
}
