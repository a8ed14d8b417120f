/*
 * Sets the default fonts, given as two 32-bit values named fixed and cursor, always on client
 * index 0. createRealRequest wraps it in a SetDefaultFontRequest. hasTime reports true, unlike the
 * two time-setting requests in this package, which return false.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.SetDefaultFontRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetDefaultFontRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
	@INT32
	public final int fixed;
	@INT32
	public final int cursor;

    public RawSetDefaultFontRequest(final int fixed, final int cursor){
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetDefaultFont, 0L);

	    this.fixed = fixed;
	    this.cursor = cursor;
    }

	@Override
	public @NotNull Request createRealRequest(final Client client) {
		return new SetDefaultFontRequest(client, this);
	}

    @Override
    public boolean hasTime() {
        return true;
    }

    @Override
    protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){
	    protocolDebugBuilder.decimal("fixed", fixed);
	    protocolDebugBuilder.decimal("cursor", cursor);
    }

	@Override
	public boolean equals(final @Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		final RawSetDefaultFontRequest that = (RawSetDefaultFontRequest) obj;

		// Field-by-field comparison on top of superclass equality; both checks are plain int
		// compares, so their order has no effect on the result.
		return cursor == that.cursor && fixed == that.fixed;
	}

	@Override
	public int hashCode() {
		// Mixes in the same fields that equals compares, so equal requests hash alike. Field order
		// matters: the result is 961*super + 31*fixed + cursor, so fixed 1 and cursor 2 add 33,
		// while fixed 2 and cursor 1 add 63.
		int result = super.hashCode();
		result = 31 * result + fixed;
		result = 31 * result + cursor;
		return result;
	}
}
