/*
 * Marks whether a zero request value means none rather than invalid.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

public enum Optional {
	NOTOPTIONAL,
	ISOPTIONAL
}
