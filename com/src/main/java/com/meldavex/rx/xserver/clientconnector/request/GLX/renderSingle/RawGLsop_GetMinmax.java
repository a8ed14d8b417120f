/*
 * Captures a glGetMinmax GLX single request: three CARD32 arguments (target, format, type) plus
 * two XBoolean flag bytes, with client index, sequence number, context tag and the fixed opcode
 * held by the tagged base class. The record is immutable and becomes a GLGetMinmaxSingleCmd
 * through createRealRequest. Tracing prints the ints in hex and the flags as XBoolean
 * enumerations. Equality and hashing cover all five local fields in addition to the base class
 * data.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetMinmaxSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetMinmax extends RawGLXTaggedRequest {
	public final @CARD32 int target;
	/* enum */
    public final @CARD32 int format;
	/* enum */
    public final @CARD32 int type;
	/**
	 * Stored as the raw byte from the request, not as a Java boolean, so any byte value is kept
	 * unchanged; the XBoolean annotation and the trace treat it as that enumeration.
	 */
	public final @ENUM(XBoolean.class) byte swapBytes;
	public final @ENUM(XBoolean.class) byte reset;
	/**
	 * Static, so it is not part of any instance; it only marks two pad bytes in the layout and is
	 * left out of equals, hashCode and tracing.
	 */
	private final static @PAD8(2) int pad = 0;

	public RawGLsop_GetMinmax(int clientNdx, long sequenceNumber, int contextTag, int target, int format, int type, byte swapBytes, byte reset) {
		super(clientNdx, GLXOpCode.X_GLsop_GetMinmax, sequenceNumber, contextTag);
		this.target = target;
		this.format = format;
		this.type = type;
		this.swapBytes = swapBytes;
		this.reset = reset;
	}

	public @NotNull Request createRealRequest(Client client) {
		return new GLGetMinmaxSingleCmd(client, this);
	}

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);

        protocolDebugBuilder.label("glGetMinmax");

        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("format", format);
        protocolDebugBuilder.hexInt("type", type);
        // The flags are traced through the XBoolean enumeration rather than as hex, so the output
        // shows the enumeration reading of each byte.
        protocolDebugBuilder.enumeration("swapBytes", swapBytes, XBoolean.class);
        protocolDebugBuilder.enumeration("reset", reset, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        RawGLsop_GetMinmax that = (RawGLsop_GetMinmax) o;
        // All five fields must match; comparing the flags as bytes means two different nonzero
        // bytes are unequal even if both would count as true.
        return format == that.format &&
                reset == that.reset &&
                swapBytes == that.swapBytes &&
                target == that.target &&
                type == that.type;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + format;
        result = 31 * result + type;
        // The cast to int sign-extends, so a byte of 0xFF contributes -1 rather than 255; the
        // result is still deterministic, which is all the hash needs.
        result = 31 * result + (int) swapBytes;
        result = 31 * result + (int) reset;
        return result;
    }
}
