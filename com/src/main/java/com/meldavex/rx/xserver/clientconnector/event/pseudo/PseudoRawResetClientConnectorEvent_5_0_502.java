/*
 * Describes the earlier, historical layout of the client-connector reset event. It has two yes/no
 * flags as ints and an array of extension opcodes, but no network-logging flag. It uses the same
 * event code as the current layout, with client index 0 and no send-event flag.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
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
@Historical
public class PseudoRawResetClientConnectorEvent_5_0_502 extends RawEvent {
	@ENUM(XBoolean.class)
	public final int startRWM;

	@ENUM(XBoolean.class)
	public final int userAuthEnabled;

	@SERIALIZE
	public final OpCode[] extensions;

	/**
	 * Arguments are stored as given with no range check, and the array is kept by reference.
	 */
	public PseudoRawResetClientConnectorEvent_5_0_502(int startRWM, int userAuthEnabled, OpCode[] extensions) {
		super(0, EventCode.ResetClientConnector, false);
		this.startRWM = startRWM;
		this.userAuthEnabled = userAuthEnabled;
		this.extensions = extensions;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("start-rwm", startRWM);
		t.decimal("user-auth-enabled", userAuthEnabled);
		// The flags print as raw numbers, so a value of 2 appears as 2 rather than as true.
		t.string("extensions", Arrays.deepToString(extensions));
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PseudoRawResetClientConnectorEvent_5_0_502 that = (PseudoRawResetClientConnectorEvent_5_0_502) o;

		if (startRWM != that.startRWM) return false;
		if (userAuthEnabled != that.userAuthEnabled) return false;
		// Arrays.equals compares element by element using each opcode's equals, and treats two
		// null arrays as equal.
		return Arrays.equals(extensions, that.extensions);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + startRWM;
		result = 31 * result + userAuthEnabled;
		// A null array contributes 0, which matches equals, where two null arrays are equal.
		result = 31 * result + (extensions != null ? Arrays.hashCode(extensions) : 0);
		return result;
	}
}
