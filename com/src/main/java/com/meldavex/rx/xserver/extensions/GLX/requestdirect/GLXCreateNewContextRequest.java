/*
 * Validates a new-style context request on the direct path: first the screen range, then the
 * render type against three accepted constants, then the FBConfig id through the direct-mode GLX
 * implementation. The first failing check throws, so an invalid screen is reported even when the
 * type is also wrong.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateNewContextRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;

import org.jetbrains.annotations.NotNull;

public class GLXCreateNewContextRequest extends ExtensionRequest<GLXOpCode,RawGLXCreateNewContextRequest> {

	public GLXCreateNewContextRequest(Client client, @NotNull RawGLXCreateNewContextRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		if (raw.data.screen < 0 || raw.data.screen >= client.getXserver().getGlobals().getScreenManager().getNumScreens()) {
			throw new ErrorException("Invalid screen", ErrorCode.BadValue, raw.data.screen);
		}

		// GLX_RGBA_TYPE, GLX_COLOR_INDEX_TYPE, GLX_RGBA_FLOAT_TYPE_ARB
		if (raw.data.type != 32788 && raw.data.type != 32789 && raw.data.type != 8377) {
			throw new ErrorException("Invalid type", ErrorCode.BadValue, raw.data.type);
		}

		GLXExtension.GLXExtensionDirect directMode = GLXExtension.findGLX(client.getXserver()).getDirectModeImpl();
		// Runs only after screen and type have passed, so a bad FBConfig is the last error this
		// request can raise.
		if (directMode.isInvalidFBConfigID(raw.data.frameBufferID.xid)) {
			throw new ErrorException("FBConfig is illegal", ErrorCode.GLXBadFBConfig, raw.data.frameBufferID.xid);
		}
	}
}
