/*
 * Wraps the JCE ARCFOUR stream cipher with a 16 byte key, or with a 16 or 32 byte key that first
 * discards 1536 keystream bytes. init does not go through initCipher, so iv is ignored and the CBC
 * restart state in AbstractCipher stays unset. Both update forms from AbstractCipher work on it
 * unchanged.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Arcfour extends AbstractCipher {
  private final static int BLOCK_SIZE = 8;
  private final int keyLength;
  private final int discardLength;

  @Override
  public int getKeyLength() {
    return keyLength;
  }

  @Override
  public int getBlockSize() {
    return BLOCK_SIZE;
  }

  private Arcfour(final int keyLength, final int discardLength) {
    this.keyLength = keyLength;
    this.discardLength = discardLength;
  }

  @Override
  public void init(int mode, final byte[] key, final byte[] iv) throws SSHSecurityException {
    try {
      final SecretKeySpec skeySpec = new SecretKeySpec(key, 0, getKeyLength(), "ARCFOUR");
      cipher = SecurityFactory.getInstance().getCipher("ARCFOUR");
      // A mode of 0 selects encryption and any other value decryption, the same rule as
      // initCipher.
      cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE
          : Cipher.DECRYPT_MODE, skeySpec);
      // drop the initial keystream bytes
      if (discardLength > 0) {
        // Running discardLength zero bytes through the cipher advances the keystream by that many
        // bytes; the output is thrown away.
        final byte[] discard = new byte[discardLength];
        cipher.update(discard);
      }
    }
    catch (GeneralSecurityException e) {
      throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
    }
  }

  @Override
  public String getMode() {
    // An empty mode never equals "CBC", so update in AbstractCipher never restarts this cipher.
    return "";
  }

  public static Arcfour createArcfour() {
    return new Arcfour(16, 0);
  }

  public static Arcfour createArcfour128() {
    return new Arcfour(16, 1536);
  }

  public static Arcfour createArcfour256() {
    return new Arcfour(32, 1536);
  }
}
