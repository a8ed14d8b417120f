/*
 * Forwards packet bytes and the sequence number to a JCE Mac, then cuts the result to
 * getDigestLength().
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.ssh.security.HMacAlgorithm;

import java.nio.ByteBuffer;

import javax.crypto.Mac;

/**
 * Runs an HMAC through a JCE Mac that the subclass sets up in init(). The digest is cut to
 * getDigestLength(), so the -96 variants send only the first 12 bytes.
 */
public abstract class AbstractHMac implements HMacAlgorithm
{
	/**
	 * Null until a subclass sets it; every method except clear() needs it set.
	 */
	protected Mac mac;

	AbstractHMac()
	{
	}

	public void update( byte[] src, int srcOfs, int srcLen )
	{
		mac.update( src, srcOfs, srcLen );
	}

	public void update( ByteBuffer in )
	{
		mac.update( in );
	}

	/**
	 * Adds c as a big-endian uint32, the form of the packet sequence number.
	 */
	public void update( int c )
	{
		// Big-endian, most significant byte first: 258 goes in as 00 00 01 02.
		mac.update( (byte)(c >>> 24) );
		mac.update( (byte)(c >>> 16) );
		mac.update( (byte)(c >>> 8) );
		mac.update( (byte)c );
	}

	public byte[] doFinal()
	{
		byte[] digest = mac.doFinal();
		if ( digest.length == getDigestLength() )
		{
			return digest;
		}
		// Example: a 20-byte SHA-1 result with getDigestLength() 12 keeps bytes 0 to 11, and the
		// full digest is then wiped.
		byte[] truncated = new byte[getDigestLength()];
		System.arraycopy( digest, 0, truncated, 0, truncated.length );
		SecurityCleaner.getInstance().clear( digest );
		return truncated;
	}

	public void clear()
	{
		if ( mac != null )
		{
			SecurityCleaner.getInstance().clear( mac );
		}
	}
}
