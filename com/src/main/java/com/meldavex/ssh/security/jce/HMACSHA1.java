/*
 * Keys an HMAC-SHA1 and reports 20-byte key and digest lengths; init puts the HmacSHA1 Mac from
 * SecurityFactory into the inherited mac field and keys it, turning missing-algorithm and bad-key
 * errors into SSHSecurityException.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1 extends AbstractHMac
{
	private static final int KEY_LENGTH = 20;

	private static final int DIGEST_LENGTH = 20;

	HMACSHA1()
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
			// The key spec is built before the Mac is fetched, so a key under 20 bytes throws
			// IllegalArgumentException while the mac field is still unchanged.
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
