/*
 * Holds the decoded fields of an XInput get-extension-version request: a 16-bit byte count and the
 * byte array it sizes. The constructor tags the request with the XINPUT major opcode and the
 * XInputGetExtensionVersion minor opcode. createRealRequest then passes this raw object, with the
 * owning Client, to the XInputGetExtensionVersionRequest that acts on it. The trace method renders
 * the fields for protocol debugging, and equals and hashCode compare the superclass state plus
 * both fields by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetExtensionVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetExtensionVersionRequest
		extends RawExtensionRequest<XInputOpCode> {

	/**
	 * An int holds the whole CARD16 range, 0 to 65535, without going negative, which a short could
	 * not.
	 */
	@CARD16
	public final int nbytes;

	@PAD8(2)
	private static final int pad = 0;

	/**
	 * The annotation names nbytes as the length expression for this array.
	 */
	@BYTE_ARRAY(value = "that.nbytes")
	public final byte[] data;

	public RawXInputGetExtensionVersionRequest(
			final int             clientIndex,
			final long            sequenceNumber,
			final int             nbytes,
			final byte[]          data) {
		super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputGetExtensionVersion, sequenceNumber);
		this.nbytes = nbytes;
		this.data   = data;
	}

	@NotNull
	@Override
	public XInputGetExtensionVersionRequest createRealRequest(final Client client) {
		return new XInputGetExtensionVersionRequest(client, this);
	}

	@Override
	public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.decimal             ("nbytes", nbytes);
		// Decodes the bytes with the platform default charset, for display only.
		protocolDebugBuilder.description         ("name",   new String(data));
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) { return true; }
		if (o == null || getClass() != o.getClass()) { return false; }
		if (!super.equals(o)) { return false; }

		final RawXInputGetExtensionVersionRequest that = (RawXInputGetExtensionVersionRequest) o;

		return nbytes == that.nbytes &&
		       Arrays.equals(data, that.data);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + nbytes;
		// A null array hashes to 0, which agrees with Arrays.equals treating two null arrays as
		// equal.
		result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
		return result;
	}
}
