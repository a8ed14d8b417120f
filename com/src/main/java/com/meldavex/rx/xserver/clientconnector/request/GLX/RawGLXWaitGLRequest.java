package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXWaitGLRequest;

import org.jetbrains.annotations.NotNull;

/**
 * WaitGL carries only the context tag, so equality, hashing and trace come entirely from
 * RawGLXTaggedRequest.
 */
public class RawGLXWaitGLRequest extends RawGLXTaggedRequest {


	public RawGLXWaitGLRequest(int clientIndex, long sequenceNumber, int tag) {
		super(clientIndex, GLXOpCode.GLX_WaitGL, sequenceNumber, tag);
	}

	@NotNull
	@Override
	public GLXWaitGLRequest createRealRequest(Client client) {
		return new GLXWaitGLRequest(client, this);
	}
}
