/*
 * Carries the settings used to reset the client connector: three yes/no flags stored as ints typed
 * by XBoolean, and an array of extension opcodes. It is built with client index 0 and no
 * send-event flag. Its equals and hashCode cover all four fields plus the base state, so two
 * events whose arrays have equal contents compare equal.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value=EventCode.ResetClientConnector, hasClientIndex=false, hasSequenceNumber=false, hasServerIndex=false, hasSendEvent=false)
public class PseudoRawResetClientConnectorEvent extends RawEvent {
	/**
	 * Flags are plain ints, and nothing here restricts them to 0 or 1, so any value passed in is
	 * kept and printed as a number.
	 */
	@ENUM(XBoolean.class)
	public final int startRWM;

	@ENUM(XBoolean.class)
	public final int userAuthEnabled;

	@ENUM(XBoolean.class)
	public final int logNetworkActivity;

	/**
	 * Held by reference, so later changes to the passed array show through in equals, hashCode and
	 * debug output.
	 */
	@SERIALIZE
	public final OpCode[] extensions;

	public PseudoRawResetClientConnectorEvent(int startRWM, int userAuthEnabled, int logNetworkActivity, OpCode[] extensions) {
		super(0, EventCode.ResetClientConnector, false);
		this.startRWM = startRWM;
		this.userAuthEnabled = userAuthEnabled;
		this.logNetworkActivity = logNetworkActivity;
		this.extensions = extensions;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("start-rwm", startRWM);
		t.decimal("user-auth-enabled", userAuthEnabled);
		t.decimal("log-network-activity", logNetworkActivity);
		// deepToString prints each opcode through its toString and yields the text null when the
		// array is null.
		t.string("extensions", Arrays.deepToString(extensions));
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PseudoRawResetClientConnectorEvent that = (PseudoRawResetClientConnectorEvent) o;

		if (startRWM != that.startRWM) return false;
		if (userAuthEnabled != that.userAuthEnabled) return false;
		if (logNetworkActivity != that.logNetworkActivity) return false;
		return Arrays.equals(extensions, that.extensions);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + startRWM;
		result = 31 * result + userAuthEnabled;
		result = 31 * result + logNetworkActivity;
		result = 31 * result + (extensions != null ? Arrays.hashCode(extensions) : 0);
		return result;
	}
}
