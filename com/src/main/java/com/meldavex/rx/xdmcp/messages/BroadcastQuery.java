/*
 * A Query sent as a broadcast, reusing Query's authentication-method list and encoding and
 * differing only in opcode and log text.
 */
package com.meldavex.rx.xdmcp.messages;

import java.util.List;

public class BroadcastQuery extends Query {
	public BroadcastQuery(List<String> authenticationMethods) {
		super(authenticationMethods);
	}

	@Override
	public String toString() {
		return "BroadcastQuery";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.BROADCAST_QUERY;
	}
}
