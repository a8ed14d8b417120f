/*
 * Sets up triple-DES in CBC or CTR mode: the factory methods fix the mode, and init builds a
 * DESede/mode/NoPadding Cipher, turns the key into a DESede SecretKey and passes both with the IV
 * to the inherited initCipher.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDES extends AbstractCipher
{
	private static final int KEY_LENGTH = 24;

	private static final int BLOCK_SIZE = 8;

	private final String mode;

	public static TripleDES createTripleDESCBC()
	{
		return new TripleDES( "CBC" ); // NO18N
	}

	public static TripleDES createTripleDESCTR()
	{
		return new TripleDES( "CTR" ); // NO18N
	}

	private TripleDES( String mode )
	{
		this.mode = mode;
	}

	public int getKeyLength()
	{
		return KEY_LENGTH;
	}

	public int getBlockSize()
	{
		return BLOCK_SIZE;
	}

	public String getMode()
	{
		return mode;
	}

	public void init( int opmode, byte[] key, byte[] iv ) throws SSHSecurityException
	{
		try
		{
			// With NoPadding nothing pads the data, so in CBC the total input must be a multiple
			// of the 8-byte block size.
			cipher = SecurityFactory.getInstance().getCipher( "DESede/" + mode + "/NoPadding" ); // NOI18N
			SecretKeyFactory keyfactory = SecurityFactory.getInstance().getSecretKeyFactory( "DESede" ); // NO18N
			// DESedeKeySpec reads the first 24 bytes and throws InvalidKeyException for shorter
			// keys, which the catch below wraps like any other GeneralSecurityException.
			DESedeKeySpec keySpec = new DESedeKeySpec( key );
			SecretKey secretKey = keyfactory.generateSecret( keySpec );
			initCipher( opmode, secretKey, iv );
		}
		catch( GeneralSecurityException e )
		{
			throw new SSHSecurityException( new UnlocalizedMsg( e.getMessage() ), e );
		}
	}
}
