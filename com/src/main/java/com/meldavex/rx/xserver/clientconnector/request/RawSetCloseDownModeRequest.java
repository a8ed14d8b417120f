/*
 * Holds a decoded SetCloseDownMode request whose single mode field is also its detail value. The
 * server turns it into a SetCloseDownModeRequest bound to the client. getMode maps the raw number
 * to a CloseDownMode, and any number outside that enumeration gives null.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.SetCloseDownModeRequest;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetCloseDownModeRequest extends RawRequest {
	@DETAIL
	@ENUM(CloseDownMode.class)
	public final int mode;

	/**
	 * mode is kept as the raw number, so an out-of-range value lasts until getMode or the trace
	 * reads it.
	 */
	public RawSetCloseDownModeRequest(int clientIndex, long sequenceNumber, int mode) {
		super(clientIndex, sequenceNumber, OpCode.SET_CLOSE_DOWN_MODE);
		this.mode = mode;
	}

	@Override
	public int getDetail() {
		return mode;
	}

	@NotNull
	@Override
	public SetCloseDownModeRequest createRealRequest(Client client) {
		return new SetCloseDownModeRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.enumeration("mode", mode, CloseDownMode.class);
	}

	@Nullable
	public CloseDownMode getMode() {
		return Enumerations.verifyEnum(CloseDownMode.class, mode);
	}

	/*
		A Client really should never actually receive this request; this is just for bullet proofing
	 */
	public boolean isValidCloseDownModeRequest() {
		// True only when mode maps to a CloseDownMode constant.
		return getMode() != null;
	}
}
