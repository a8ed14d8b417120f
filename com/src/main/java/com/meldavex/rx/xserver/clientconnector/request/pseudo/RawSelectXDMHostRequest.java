/*
 * Carries an XDM host selection as a pseudo request. The constructor fixes client index 0 and the
 * PSEUDOSelectXDMHost opcode, and createRealRequest wraps this raw object with a client into a
 * SelectXDMHostRequest. Tracing, equals and hashCode all read the single host field, and each of
 * them accepts a null host.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.SelectXDMHostRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.xdmcp.XDMHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSelectXDMHostRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
    /**
     * Marked for compressed serialization; it may be null, and each method below checks for that
     * before touching the host.
     */
    @SERIALIZE(compress = true)
    public final XDMHost host;

    public RawSelectXDMHostRequest( final XDMHost host){
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSelectXDMHost, 0L);

        this.host = host;
    }

    @Override
    public @NotNull SelectXDMHostRequest createRealRequest( final Client client ){
        return new SelectXDMHostRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){

        // With a null host this method adds no fields to the trace.
        if( host != null ){
            protocolDebugBuilder.string("host-name", host.getName() );
            protocolDebugBuilder.string("host-address", host.getAddress().toString() );
            protocolDebugBuilder.string("status", host.getStatus() );
        }
    }

	@Override
	public boolean equals(final @Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		final RawSelectXDMHostRequest that = (RawSelectXDMHostRequest) obj;

		// Two requests with null hosts are equal when the superclass fields match, while a null
		// host and a non-null host never are.
		return host != null ? host.equals(that.host) : that.host == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (host != null ? host.hashCode() : 0);
		return result;
	}
}
