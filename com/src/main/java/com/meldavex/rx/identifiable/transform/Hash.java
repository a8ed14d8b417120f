/*
 * Computes a SHA-1 digest of Base64 text and returns the digest Base64-encoded. The input is
 * decoded to raw bytes first, so the hash covers the decoded bytes rather than the text.
 */
package com.meldavex.rx.identifiable.transform;

import com.meldavex.rx.util.Base64;
import com.meldavex.security.SecurityFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.Nullable;

public class Hash
{
	@Nullable
	public static String sha1(String node)
	{
		try
		{
			byte[] bytes = Base64.decode(node);
			MessageDigest md = SecurityFactory.getDefault().getMessageDigest("SHA1");
			byte[] hash = md.digest(bytes);
			return Base64.encodeBytes(hash);
		}
		catch (NoSuchAlgorithmException e)
		{
			// A missing SHA1 provider is rethrown unchecked, so callers declare no checked
			// exception.
			throw new RuntimeException(e);
		}
	}

	private Hash()
	{
	}
}
