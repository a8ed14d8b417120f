package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXUseXFontRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXUseXFontRequest extends RawGLXTaggedRequest {
	/**
	 * Must be non-null: equals, hashCode and tracing all dereference it without a check.
	 */
	@NotNull public final RawFONT fid;
    @CARD32 public final int first;
    @CARD32 public final int count;
    /**
     * Marked CARD32 but held in a Java int, so values of 2^31 or more are stored as negative ints.
     */
    @CARD32 public final int base;

	public RawGLXUseXFontRequest(int clientIndex, long sequenceNumber, int tag, @NotNull RawFONT fid, int first, int count, int base) {
		super(clientIndex, GLXOpCode.GLX_UseXFont, sequenceNumber, tag);
		this.fid = fid;
		this.first = first;
		this.count = count;
		this.base = base;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		RawGLXUseXFontRequest that = (RawGLXUseXFontRequest)obj;

		return base == that.base && count == that.count && first == that.first && fid.equals(that.fid);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + fid.hashCode();
		result = 31 * result + first;
		result = 31 * result + count;
		result = 31 * result + base;
		return result;
	}

	@NotNull
	@Override
	public GLXUseXFontRequest createRealRequest(Client client) {
		return new GLXUseXFontRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		super.traceExtensionRequestData(protocolDebugBuilder);
		fid.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("first", first);
		protocolDebugBuilder.decimal("count", count);
		// The base field is traced under the name listBase, not base.
		protocolDebugBuilder.decimal("listBase", base);
	}
}
