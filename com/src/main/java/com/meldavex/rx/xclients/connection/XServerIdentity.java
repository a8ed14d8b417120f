/*
 * Lists X server kinds a client can be identified as, starting with UNKNOWN.
 */
package com.meldavex.rx.xclients.connection;

@SuppressWarnings("Enum naming convention")
public enum XServerIdentity
{
	UNKNOWN,
	RXA,
	RX,
	BIRD,
	XORG_6_8,
	XORG_7_1,
	XORG_7_4,
	XORG_7_5,
	SOLARIS_XORG,
	SOLARIS_SPARC,
	XORG_7_7
}
