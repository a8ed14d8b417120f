package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXWaitXRequest;

import org.jetbrains.annotations.NotNull;

/**
 * WaitX carries only the context tag, so equality, hashing and trace come entirely from
 * RawGLXTaggedRequest.
 */
public class RawGLXWaitXRequest extends RawGLXTaggedRequest {

	public RawGLXWaitXRequest(int clientIndex, long sequenceNumber, int tag) {
		super(clientIndex, GLXOpCode.GLX_WaitX, sequenceNumber, tag);
	}

	@NotNull
	@Override
	public GLXWaitXRequest createRealRequest(Client client) {
		return new GLXWaitXRequest(client, this);
	}
}
