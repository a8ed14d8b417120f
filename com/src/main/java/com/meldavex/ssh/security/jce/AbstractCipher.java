/*
 * Shared base for the JCE block and stream ciphers. A subclass creates the cipher, and initCipher
 * records its direction and key. Both update forms then feed buffers through that cipher. For CBC,
 * when the provider returns fewer bytes than it was given, update flushes the held-back blocks
 * with doFinal and restarts the cipher with the last cipher text block as the IV, so the chain
 * goes on unbroken. clear hands the cipher to SecurityCleaner and drops the key reference.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.ssh.security.CipherAlgorithm;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractCipher implements CipherAlgorithm {
	protected Cipher cipher;
	/**
	 * Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE and the key of the last init. A provider may
	 * hold whole blocks back from update (the FIPS provider's native AES does so for CBC until a
	 * batch of blocks is full), so a CBC cipher is then finished and started again from them.
	 */
	private int cipherMode;
	private Key key;
	
	AbstractCipher() {
	}

	/**
	 * Starts the cipher for encryption when opmode is 0, else for decryption, with the key and the first
	 * block of iv, and keeps the direction and key for a CBC cipher's restart in update.
	 */
	protected final void initCipher(final int opmode, final Key key, final byte[] iv) throws GeneralSecurityException {
		this.cipherMode = opmode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		this.key = key;
		cipher.init(cipherMode, key, new IvParameterSpec(iv, 0, getBlockSize()));
	}
	
	@Override
	public void update(final byte[] input, final int inputOffset, final int len, final byte[] output, 
			final int outputOffset) throws SSHSecurityException {
		// The output window runs from outputOffset to the end of output, so output needs room for
		// len bytes there.
		update(ByteBuffer.wrap(input, inputOffset, len), ByteBuffer.wrap(output, outputOffset, output.length - outputOffset));
	}
	
	@Override
	public void update(final ByteBuffer input, final ByteBuffer output) throws SSHSecurityException {
	  try{
	    final int len = input.remaining();
	    // Inputs shorter than one block never restart, since lastBlock needs a full block to read.
	    final boolean chained = "CBC".equals(getMode()) && len >= getBlockSize();
	    // The next IV is the last cipher text block: read it before output may overwrite input.
	    final byte[] lastInput = chained && cipherMode == Cipher.DECRYPT_MODE ? lastBlock(input, input.limit()) : null;
	    // Example: when decrypting 32 CBC bytes, the provider may return only 16. doFinal then
	    // writes the other 16, and init restarts with the saved last 16 input bytes as the IV.
	    // When encrypting, the IV is instead the 16 bytes just before output.position().
	    if (cipher.update(input, output) < len && chained) {
	      cipher.doFinal(ByteBuffer.allocate(0), output);
	      cipher.init(cipherMode, key, new IvParameterSpec(lastInput != null ? lastInput : lastBlock(output, output.position())));
	    }
	  }
	  catch (Exception e) {
	    e.printStackTrace();
	    throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
	  }
	}

	/**
	 * Copies the block-size bytes ending just before end with absolute gets, so the buffer's
	 * position is left unchanged.
	 */
	private byte[] lastBlock(final ByteBuffer buffer, final int end) {
		final byte[] block = new byte[getBlockSize()];
		for (int i = 0; i < block.length; i++) {
			block[i] = buffer.get(end - block.length + i);
		}
		return block;
	}

	@Override
	public void clear() {
	    SecurityCleaner.getInstance().clear(cipher);
	    key = null;
	}
}
