/*
 * Models a display's request for a session: its display number, the connections it can be reached
 * on, its authentication name and data, the authorization names it accepts and a manufacturer
 * display id. write and read handle these six fields in one fixed order, and toString lists each
 * connection's type and address for logs.
 */
package com.meldavex.rx.xdmcp.messages;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.List;

public class Request extends XDMCPMessage {
	private final int display;
	private final List<XDMCPConnection> connections;
	private final String authenticationName;
	private final byte[] authenticationData;
	/**
	 * The authorization types the display is willing to use, given by name.
	 */
	private final List<String> authorizationNames;
	private final String manufacturerDisplayId;
	
	public Request(int display, List<XDMCPConnection> connections, String authenticationName, byte[] authenticationData, List<String> authorizationNames, String manufacturerDisplayId) {
        this.display = display;
        this.connections = connections;
        this.authenticationName = authenticationName;
        this.authenticationData = authenticationData;
        this.authorizationNames = authorizationNames;
        this.manufacturerDisplayId = manufacturerDisplayId;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("Request (")
				.append("display=").append(display)
				.append(" connections=[");
		// count shows whether a connection was already appended, so the separator goes only
		// between entries; two connections print as "type address, type address".
		int count = 0;
		for (XDMCPConnection connection : connections) {
			if (count > 0) {
				builder.append(", ");
			}
			builder.append(connection.getTypeDescription()).append(' ').append(connection.getAddressDescription());
			count++;
		}
		
		builder.append("])");
		return builder.toString();
	}

	@Override
	public XDMCPOpCode getOpCode() {
		return XDMCPOpCode.REQUEST;
	}
	
	public int getDisplay() {
		return display;
	}

	public List<XDMCPConnection> getConnections() {
		return connections;
	}

	public String getAuthenticationName() {
		return authenticationName;
	}

	public byte[] getAuthenticationData() {
		return authenticationData;
	}

	public List<String> getAuthorizationNames() {
		return authorizationNames;
	}

	public String getManufacturerDisplayId() {
		return manufacturerDisplayId;
	}

	@Override
	protected void write(XDMCPMessageWriter writer) throws BufferOverflowException {
		// Order is display as CARD16, connection array, authentication name, authentication data,
		// authorization names, then manufacturer id; read must match it.
		writer.putCARD16(display);
		writer.putConnectionArray(connections);
		writer.putString(authenticationName);
		writer.putARRAY8(authenticationData);
		writer.putArrayOfStrings(authorizationNames);
		writer.putString(manufacturerDisplayId);
	}

	/**
	 * Unlike the other readers here, it also declares XDMCPInvalidMessageException, which callers
	 * must handle besides buffer underflow; fields are decoded in write's order.
	 */
	protected static Request read(XDMCPMessageReader reader) throws XDMCPInvalidMessageException, BufferUnderflowException {
		int display = reader.getCARD16();
		List<XDMCPConnection> connections = reader.getConnectionArray();
		String authenticationName = reader.getString();
		byte[] authenticationData = reader.getARRAY8();
		List<String> authorizationNames = reader.getArrayOfStrings();
		String manufacturerDisplayId = reader.getString();

		return new Request(display, connections, authenticationName, authenticationData, authorizationNames, manufacturerDisplayId);
	}

}
