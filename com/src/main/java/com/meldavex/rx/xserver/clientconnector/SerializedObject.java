package com.meldavex.rx.xserver.clientconnector;

import java.io.ByteArrayOutputStream;

/*
 * This class exposes the protected buf field of byte array output stream.
 */
public class SerializedObject extends ByteArrayOutputStream {

	public byte[] getBuf() {
		// This is the live internal array, not a copy; only the first size() bytes hold data.
		return buf;
	}
}
