package com.meldavex.rx.xdmcp.authorization;

import com.meldavex.rx.xdmcp.XDMCPSession;
import com.meldavex.security.util.Hex;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public abstract class Authorization implements Serializable {
	/**
	 * Used to create an Authorization based on the specified authNameBytes.
	 * 
	 * @param authNameBytes
	 *            the bytes that specify the authorization name type.
	 * @param authData
	 *            the bytes that specify the authorization data.
	 * @return the newly created Authorization instance or null if no matching
	 *         authorization name type exists
	 * @throws NullPointerException
	 *             if the authData is null for a known authorization name type.
	 */
	@Nullable
	public static Authorization create(byte[] authNameBytes, byte[] authData) {
		// Only MIT-MAGIC-COOKIE-1 is recognized. Any other name, including XDM-AUTHORIZATION-1,
		// gives null. Cookie data of the wrong length also gives null, through
		// MitMagicCookie.create.
		if (Arrays.equals(authNameBytes, AuthorizationType.MIT_MAGIC_COOKIE_1
				.getName())) {
			return MitMagicCookie.create(authData);
		} else {
			return null;
		}
	}

	private final byte[] name;
	private final byte[] data;

	protected Authorization(byte[] name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public final byte[] getName() {
		return name;
	}

	public final String getNameAsString() {
		return new String(name, XDMCPSession.humanReadableCharset);
	}

	public final byte[] getData() {
		return data;
	}

	public final String getDataAsString() {
		return Hex.toHex(data);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		// Requires the exact same class, so a subclass holding the same bytes never compares
		// equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		Authorization that = (Authorization) obj;

		// MessageDigest.isEqual compares the cookie data without stopping at the first differing
		// byte. The name is not secret, so Arrays.equals is enough for it.
		return MessageDigest.isEqual(data, that.data)
				&& Arrays.equals(name, that.name);
	}

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(name);
		result = 31 * result + Arrays.hashCode(data);
		return result;
	}
}
