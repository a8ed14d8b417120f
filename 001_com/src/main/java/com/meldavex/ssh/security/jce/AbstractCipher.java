package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.ssh.security.CipherAlgorithm;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;

public abstract class AbstractCipher implements CipherAlgorithm {
	protected Cipher cipher;
	
	AbstractCipher() {
	}
	
	@Override
	public void update(final byte[] input, final int inputOffset, final int len, final byte[] output, 
			final int outputOffset) throws SSHSecurityException {
		try {
			cipher.update(input, inputOffset, len, output, outputOffset);
		} catch (ShortBufferException e) {
			throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
		}
	}
	
	@Override
	public void update(final ByteBuffer input, final ByteBuffer output) throws SSHSecurityException {
	  try{
	    cipher.update(input, output);
	  }
	  catch (Exception e) {
	    e.printStackTrace();
	    throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
	  }
	}

	@Override
	public void clear() {
	    SecurityCleaner.getInstance().clear(cipher);
	}
}
