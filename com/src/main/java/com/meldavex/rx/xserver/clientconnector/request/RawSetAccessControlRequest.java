/*
 * Holds a decoded SetAccessControl request whose only field is the mode, which is also its detail
 * value. It becomes a session-side request through createSessionRequest only; createRealRequest
 * keeps the base result of null.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.dix.AccessControlMode;
import com.meldavex.rx.xserver.dix.request.SetAccessControlSessionRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSetAccessControlRequest extends RawRequest {
	@DETAIL
	@ENUM(XBoolean.class)
	public final int mode;

	public RawSetAccessControlRequest(int clientIndex, long sequenceNumber, int mode) {
		super(clientIndex, sequenceNumber, OpCode.SET_ACCESS_CONTROL);
		this.mode = mode;
	}

	@Override
	public int getDetail() {
		return mode;
	}

	/**
	 * Built against a SessionClient rather than an X server Client, so RawRequestRunner logs this
	 * request as not server-side instead of running it.
	 */
	@Override
	public SetAccessControlSessionRequest createSessionRequest(SessionClient client) {
		return new SetAccessControlSessionRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.enumeration("mode", mode, AccessControlMode.class);
	}
}
