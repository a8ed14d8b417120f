/*
 * Keys the same HmacSHA1 Mac as the full SHA-1 variant with a 20-byte key, but reports a digest
 * length of 12 bytes, that is 96 bits; init stores the keyed Mac in the inherited mac field.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class HMACSHA196 extends AbstractHMac
{
	private static final int KEY_LENGTH = 20;

	/**
	 * HmacSHA1 itself yields 20 bytes; this class does not shorten the output, it only reports 12.
	 */
	private static final int DIGEST_LENGTH = 12;

	HMACSHA196()
	{
	}

	public int getKeyLength()
	{
		return KEY_LENGTH;
	}

	public int getDigestLength()
	{
		return DIGEST_LENGTH;
	}

	public void init( byte[] key ) throws SSHSecurityException
	{
		try
		{
			// Only the first 20 bytes of key are used; a shorter key throws
			// IllegalArgumentException, which is not caught here.
			SecretKeySpec skey = new SecretKeySpec( key, 0, KEY_LENGTH, "HmacSHA1" ); // NO18N
			mac = SecurityFactory.getInstance().getMac( "HmacSHA1" ); // NO18N
			mac.init( skey );
		}
		catch( NoSuchAlgorithmException e )
		{
			throw new SSHSecurityException( new UnlocalizedMsg( e.getMessage() ), e );
		}
		catch( InvalidKeyException e )
		{
			throw new SSHSecurityException( new UnlocalizedMsg( e.getMessage() ), e );
		}
	}
}
