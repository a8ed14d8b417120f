/*
 * A Query variant for indirect queries that reuses Query's method list and encoding, changing only
 * the opcode and log text.
 */
package com.meldavex.rx.xdmcp.messages;

import java.util.List;

public class IndirectQuery extends Query {
	public IndirectQuery(List<String> authenticationMethods) {
		super(authenticationMethods);
	}
	
	@Override
	public String toString() {
		return "IndirectQuery";
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.INDIRECT_QUERY;
	}
}
