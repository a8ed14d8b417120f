/*
 * Serves as an abstract base for extension requests: the major opcode goes to RawRequest, and a
 * minor opcode enum of type T is stored here. getDetail and traceRequestData are final, so every
 * subclass reports the minor opcode the same way. Subclasses supply only
 * traceExtensionRequestData, which runs after the minor opcode has been written.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RawExtensionRequest<T extends Enum<T>> extends RawRequest
{
	@NotNull protected final T  minorOpcode;

	@Override
	public final int getDetail()
	{
		// The detail is the enum constant's ordinal, so reordering the constants of T changes the
		// value reported here.
		return minorOpcode.ordinal();
	}

	@SuppressWarnings("RefusedBequest")
	public RawExtensionRequest(final int clientIndex, final OpCode opcode, @NotNull final T minorOpcode, final long sequenceNumber) {
		super(clientIndex, sequenceNumber, opcode);
		this.minorOpcode = minorOpcode;
	}

	@NotNull
	public final T getMinorOpcode()
	{
		return minorOpcode;
	}

	@SuppressWarnings({"NonFinalFieldReferenceInEquals", "RefusedBequest", "SimplifiableIfStatement"})
	@Override
	public boolean equals(@Nullable final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		// A raw cast is enough here, because the getClass check has already matched the exact
		// class.
		final RawExtensionRequest that = (RawExtensionRequest) o;

		return minorOpcode.equals(that.minorOpcode);

	}

	@Override
	@SuppressWarnings("NonFinalFieldReferencedInHashCode")
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + minorOpcode.hashCode();
		return result;
	}

	@SuppressWarnings("RefusedBequest")
	@Override
	protected final void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The minor opcode is written before the subclass data, so every trace starts by naming
		// which extension operation it is.
		protocolDebugBuilder.enumeration("Extension OpCode", minorOpcode);
		traceExtensionRequestData(protocolDebugBuilder);
	}

	protected abstract void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder);
}
