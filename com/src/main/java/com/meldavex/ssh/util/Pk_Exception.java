package com.meldavex.ssh.util;

public interface Pk_Exception
{
	// Token indicating no token string has been specified
	static final String kNoToken = "<NoToken>";
	/**
	 * A single U+FFFF character, a Unicode noncharacter that ordinary text does not contain.
	 */
	static final String kDelimiter = "" + (char)0xFFFF;
}
