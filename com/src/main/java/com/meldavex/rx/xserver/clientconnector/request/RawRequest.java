package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.SessionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.RequestProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for a request decoded from the wire and tied to a client slot by index. A subclass
 * overrides createRealRequest or createSessionRequest; both return null by default.
 */
public abstract class RawRequest extends CommonRequest {
	public final int clientIndex;

	protected RawRequest(int clientIndex, long sequenceNumber, OpCode opcode) {
		super(opcode, sequenceNumber);

		this.clientIndex = clientIndex;
	}

	@Override
	public final int getClientIndex() {
		return clientIndex;
	}

	public int getDetail() {  // non core opcodes do not have detail.  This is Overridden in cases where the core opcode has detail
		return 0;
	}

	public boolean isExtension() {
		return !opcode.isCoreOpCode();
	}

	/**
	 * A null result makes RawRequestRunner log the request as not XServer-side instead of running
	 * it.
	 */
	@Nullable
	public Request createRealRequest(Client client) {
		return null;
	}

	@Nullable
	public SessionRequest createSessionRequest(SessionClient client) {
		return null;
	}

	protected abstract void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder);

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		RawRequest that = (RawRequest)o;

		// Adds only clientIndex to what CommonRequest compares. The exact-class check keeps a
		// subclass from ever equalling its parent.
		return clientIndex == that.clientIndex;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + clientIndex;
		return result;
	}

	@Override
	public final String debugString(@NotNull ProtocolDebugContext context) {
		ProtocolDebugBuilder protocolDebugBuilder = new RequestProtocolDebugBuilder(context, this);
		// debugString is final, so every request is traced through the same builder and a subclass
		// only adds its own fields.
		traceRequestData(protocolDebugBuilder);
		return protocolDebugBuilder.toString();
	}

	protected String getRequestName() {
		return ProtocolDebugBuilder.className(this);
	}

	public boolean hasTime() {
		return false;
	}

	/**
	 * If this request is a query, the reply for the last request is not human time relevant
	 * and wire time dominates
	 *
	 * @return true if this request is a query
	 */
	public boolean isQuery() {
		return false;
	}

	/**
	 * Some things, like CreateClient, show up in the request stream to describe what's going on in the session connection.
	 */
	public boolean isPseudo() {
		return opcode == OpCode.PSEUDO_REQUEST;
	}

	/**
	 * Does this request create a resource?
	 * @return the xid of the resource, or zero
	 */
	public int getCreatingResourceID() {
		// Zero means the request creates no resource.
		return 0;
	}
}
