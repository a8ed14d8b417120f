/*
 * Describes a grab-server event that carries a count and an array of client values typed as
 * CARD32. The wire size of the array is taken from the count field through the annotation
 * expression that.length. The class builds on RawEvent directly with index 0 and prints both
 * fields for debugging. It compares and hashes the array by content through Arrays, not by
 * reference.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value = EventCode.GrabServer, hasSequenceNumber = false, hasClientIndex = false, hasServerIndex = false, hasSendEvent = false)
public class PseudoRawGrabServerEvent extends RawEvent {
	@CARD8 public final int length;
	/**
	 * The element count comes from the length field, so callers must pass a length equal to the
	 * array size; the constructor stores both values as given.
	 */
	@OBJECT_ARRAY(value = "that.length", rawType = WireTypeEnum.CARD32)
	public final int[] listenToTheseClients;
	
	public PseudoRawGrabServerEvent(int length, int[] listenToTheseClients) {
		super(0, EventCode.GrabServer, false);
		this.length = length;
		this.listenToTheseClients = listenToTheseClients;
	}
	
	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.decimal("length", length);
		t.array("Listen to these clients", listenToTheseClients);
	}
	
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		
		PseudoRawGrabServerEvent that = (PseudoRawGrabServerEvent) o;
		
		if (length != that.length) return false;
		// Arrays.equals compares elements in order and treats two null arrays as equal, so events
		// built from distinct array objects with the same clients still match.
		return Arrays.equals(listenToTheseClients, that.listenToTheseClients);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + length;
		// Arrays.hashCode hashes by content, which keeps it consistent with the content-based
		// equals; a null array contributes 0.
		result = 31 * result + Arrays.hashCode(listenToTheseClients);
		return result;
	}
}
