/*
 * Handles context destruction on the direct path as a no-op. Its runRequest is empty, so the
 * request is accepted without checking that the context id exists, and it raises no error itself.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyContextRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;

import org.jetbrains.annotations.NotNull;

public class GLXDestroyContextRequest extends ExtensionRequest<GLXOpCode,RawGLXDestroyContextRequest> {
	public GLXDestroyContextRequest(Client client, @NotNull RawGLXDestroyContextRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		// Do nothing
	}
}
