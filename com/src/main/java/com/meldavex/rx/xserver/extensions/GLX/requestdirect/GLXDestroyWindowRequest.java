/*
 * Handles GLX window destruction on the direct path as a no-op. Its runRequest is empty, so the
 * request is accepted without checking the window id, and it raises no error itself.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;

import org.jetbrains.annotations.NotNull;

public class GLXDestroyWindowRequest extends ExtensionRequest<GLXOpCode,RawGLXDestroyWindowRequest> {
	public GLXDestroyWindowRequest(Client client, @NotNull RawGLXDestroyWindowRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		// Do nothing
	}
}
