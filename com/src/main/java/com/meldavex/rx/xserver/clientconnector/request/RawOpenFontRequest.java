/*
 * Holds a decoded open-font request: the id for the new font, the name length and the name text,
 * with two pad bytes between them on the wire. createSessionRequest turns it into an
 * OpenFontRequest for a SessionClient, and traceRequestData prints the three fields in wire order.
 * equals and hashCode cover all three plus the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.request.OpenFontRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawOpenFontRequest extends RawRequest {
	public @NotNull
	final RawFONT fontID;
	/**
	 * The STRING8 annotation on name takes its byte count from "that.nameLength", so this field
	 * must be decoded before name and must match its length.
	 */
	public @CARD16 @BLOCKSIZE(7) final int nameLength;
	/**
	 * Static and fixed at zero, so it plays no part in any instance, equals or hashCode. It only
	 * marks the two pad bytes for the PAD8 annotation.
	 */
	@SuppressWarnings("UnusedDeclaration") @PAD8(2) private static final int pad = 0;
	public @STRING8(value = "that.nameLength", compressOptions = "cache.openFontTextCompressor") @NotNull final String name;

	public RawOpenFontRequest(final int clientIndex, final long sequenceNumber, final @NotNull RawFONT fontID, final int nameLength, final @NotNull String name) {
		super(clientIndex, sequenceNumber, OpCode.OPEN_FONT);
		this.fontID = fontID;
		this.nameLength = nameLength;
		this.name = name;
	}

	@Override
	public OpenFontRequest createSessionRequest(final SessionClient client) {
		return new OpenFontRequest(client, this);
	}

	@Override
	public void traceRequestData(@SuppressWarnings("NullableProblems") final @NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		fontID.debugString(protocolDebugBuilder, "font-id");
		protocolDebugBuilder.decimal("length of name", nameLength);
		protocolDebugBuilder.description("name", name);
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawOpenFontRequest that = (RawOpenFontRequest) o;

		if (nameLength != that.nameLength) return false;
		if (!fontID.equals(that.fontID)) return false;
		if (!name.equals(that.name)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + fontID.hashCode();
		result = 31 * result + nameLength;
		result = 31 * result + name.hashCode();
		return result;
	}

	@Override
	public int getCreatingResourceID() {
		return fontID.xid;
	}
}
