/*
 * Holds the authentication method names a display offers and encodes them as one array of strings;
 * BroadcastQuery and IndirectQuery reuse it under other opcodes.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.List;

public class Query extends XDMCPMessage {
	private final List<String> authenticationMethods;
	
	public Query(List<String> authenticationMethods) {
		this.authenticationMethods = authenticationMethods;
	}
	
	@Override
	public String toString() {
		return "Query";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.QUERY;
	}

	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		writer.putArrayOfStrings(authenticationMethods);
	}

	/**
	 * Always builds a plain Query, never a subclass.
	 */
	protected static Query read(XDMCPMessageReader reader) throws BufferUnderflowException {
		List<String> authenticationMethods = reader.getArrayOfStrings();
		return new Query(authenticationMethods);
	}
}
