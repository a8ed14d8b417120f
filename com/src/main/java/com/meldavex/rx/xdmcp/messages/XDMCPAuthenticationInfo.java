/*
 * Gives Accept and Decline one type for reading the authentication name and data.
 */
package com.meldavex.rx.xdmcp.messages;

public interface XDMCPAuthenticationInfo {
	String getAuthenticationName();
	byte[] getAuthenticationData();
}
