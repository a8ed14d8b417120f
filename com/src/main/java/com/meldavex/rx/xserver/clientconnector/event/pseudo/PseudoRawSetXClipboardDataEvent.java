/*
 * One piece of clipboard text sent as an input event. It carries a string chunk with its declared
 * length, its position as chunk N of M, and the UUID of the server it came from.
 * createRealRawRequest copies all five values unchanged into a RawSetXClipboardDataRequest. equals
 * and hashCode compare every field, and the debug output prints them all, including the text.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ClassWithOnlyPrivateConstructors")
@EventProtocol(value=EventCode.RawSetXClipboardData, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawSetXClipboardDataEvent extends PseudoRawInputEvent {
	/**
	 * Must be non-null: equals and hashCode call methods on it directly and would throw on null.
	 */
	@SERIALIZE(compress=true) @NotNull public final String clipboardString;
	/**
	 * Stored exactly as passed, with no check against clipboardString.length(). It takes part in
	 * equals, so two events with the same text but different lengths are not equal.
	 */
	@CARD32 @BLOCKSIZE(19) public final int clipboardStringLength;
	/**
	 * Together with chunkOfM, places this piece in its sequence. Neither value is checked here, so
	 * ordering or range rules belong to the code that builds and reassembles chunks.
	 */
	@CARD32 @BLOCKSIZE(8) public final int chunkN;
	@CARD32 @BLOCKSIZE(8) public final int chunkOfM;
	/**
	 * Must be non-null for the same reason as clipboardString. Its toString() form is what appears
	 * under "Originating server" in the debug output.
	 */
	@SERIALIZE @NotNull public final UUID originatingServerID;

	public PseudoRawSetXClipboardDataEvent(@NotNull String clipboardString, int clipboardStringLength, int chunkN, int chunkOfM, @NotNull UUID originatingServerID) {
		super(EventCode.RawSetXClipboardData);
		this.clipboardString = clipboardString;
		this.clipboardStringLength = clipboardStringLength;
		this.chunkN = chunkN;
		this.chunkOfM = chunkOfM;
		this.originatingServerID = originatingServerID;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		t.description("Originating server", originatingServerID.toString());
		t.decimal("Data length", clipboardStringLength);
		t.decimal("Chunk N (of m)", chunkN);
		t.decimal("Chunk (n of) M", chunkOfM);
		t.string("data", clipboardString);
	}

	@Override
	public RawRequest createRealRawRequest() {
		return new RawSetXClipboardDataRequest(clipboardString, clipboardStringLength, chunkN, chunkOfM, originatingServerID);
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}
		if(!super.equals(o)) {
			return false;
		}

		PseudoRawSetXClipboardDataEvent that = (PseudoRawSetXClipboardDataEvent)o;

		// Compares the three ints first, then the string and the UUID by value.
		return chunkN == that.chunkN && chunkOfM == that.chunkOfM && clipboardStringLength == that.clipboardStringLength && clipboardString.equals(that.clipboardString) && originatingServerID.equals(that.originatingServerID);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + clipboardString.hashCode();
		result = 31 * result + clipboardStringLength;
		result = 31 * result + chunkN;
		result = 31 * result + chunkOfM;
		result = 31 * result + originatingServerID.hashCode();
		return result;
	}
}
