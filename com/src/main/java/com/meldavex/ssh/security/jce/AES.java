/*
 * Wraps a JCE AES cipher for the SSH transport, in CBC or CTR mode with a 16, 24 or 32 byte key.
 * The constructor is private, so instances come only from the six static factories. init builds
 * the key from the first keyLength bytes of the key array and gets an unpadded cipher from
 * SecurityFactory. It then hands both to AbstractCipher.initCipher, which also keeps the direction
 * and key that update needs for CBC restarts.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public class AES extends AbstractCipher {
	private final static int BLOCK_SIZE = 16;
	private final String mode;
	private final int keyLength;
	
	private AES(final int keyLength, final String mode) {
		this.mode = mode;
		this.keyLength = keyLength;
	}
	
	@Override
	public int getKeyLength() {
		return keyLength;
	}


	@Override
	public int getBlockSize() {
		return BLOCK_SIZE;
	}

	@Override
	public void init(int opmode, byte[] key, byte[] iv) throws SSHSecurityException {
		try {
			// Only the first getKeyLength() bytes of key are used, so a longer derived key is
			// accepted. A shorter one makes SecretKeySpec throw IllegalArgumentException, which
			// the catch below does not handle.
			final SecretKeySpec skeySpec = new SecretKeySpec(key, 0, getKeyLength(), "AES");
			// NoPadding matters because SSH packets already come in whole blocks.
			this.cipher = SecurityFactory.getInstance().getCipher("AES/" + mode + "/NoPadding");
			// opmode 0 selects encryption, anything else decryption
			initCipher(opmode, skeySpec, iv);
		} catch (GeneralSecurityException e) {
			throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
		}
	}

	@Override
	public String getMode() {
		return mode;
	}
	
	public static AES createAES128CBC() {
		return new AES(16, "CBC");
	}
	
	public static AES createAES192CBC() {
		return new AES(24, "CBC");
	}
	
	public static AES createAES256CBC() {
		return new AES(32, "CBC");
	}

	public static AES createAES128CTR() {
		return new AES(16, "CTR");
	}
	
	public static AES createAES192CTR() {
		return new AES(24, "CTR");
	}
	
	public static AES createAES256CTR() {
		return new AES(32, "CTR");
	}
}
