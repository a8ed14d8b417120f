/*
 * Static helpers that convert between a PublicKey and its text form through KeyFileUtil. Null and
 * empty values mean no key, and checked failures are rethrown unchecked so callers need no
 * handler.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.security.KeyFileUtil;
import com.meldavex.security.keyfile.KeyFile;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;

import org.jetbrains.annotations.Nullable;

public class PublicKeyConverter {
	private PublicKeyConverter() {

	}

	/**
	 * A null key gives an empty string; otherwise KeyFileUtil produces the text, and its
	 * RXException is wrapped in a RuntimeException.
	 */
	public static String toString(@Nullable PublicKey value) {
		try {
			if (value == null) {
				return "";
			} else {
				return KeyFileUtil.getPublicKeyString(value);
			}

		} catch (RXException e) {
			throw new RuntimeException("Unexpected exception", e);
		}
	}

	@Nullable
	public static PublicKey fromString(@Nullable String value) {
		try {
			// Empty and null input both mean no key.
			if (value == null || value.length() <= 0) {
				return null;
			}
			// The text is encoded as UTF-8 and loaded as a key file; the same name is passed to
			// both KeyFileUtil calls.
			ByteArrayInputStream stream = new ByteArrayInputStream(value.getBytes("utf8"));
			KeyFile keyFile = KeyFileUtil.loadPublicKeyFile(stream, "db-publickey");

			return KeyFileUtil.getPublicKey(keyFile, "db-publickey");
		} catch (UnsupportedEncodingException | RXException e) {
			throw new RuntimeException("Unexpected exception", e);
		}
	}
}
