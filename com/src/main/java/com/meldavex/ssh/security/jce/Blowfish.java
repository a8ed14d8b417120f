/*
 * Wraps a JCE Blowfish cipher with an 8 byte block, either in CBC with a 16 byte key or in CTR
 * with a 32 byte key. Both variants are built by the static factories. init takes the first
 * keyLength bytes of key, gets an unpadded cipher from SecurityFactory and starts it through
 * initCipher, which uses the first 8 bytes of iv.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

public class Blowfish extends AbstractCipher {
  private final static int BLOCK_SIZE = 8;
  private final String mode;
  private final int keyLength;

  private Blowfish(final int keyLength, final String mode) {
    this.keyLength = keyLength;
    this.mode = mode;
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
  public String getMode() {
    return mode;
  }

  @Override
  public void init(int mode, final byte[] key, final byte[] iv) throws SSHSecurityException {
    try {
      final SecretKeySpec skeySpec = new SecretKeySpec(key, 0, getKeyLength(), "Blowfish");
      // this.mode is needed here because the parameter mode shadows the field and holds the
      // direction, not the cipher mode.
      cipher = SecurityFactory.getInstance().getCipher("Blowfish/" + this.mode + "/NoPadding");
      initCipher(mode, skeySpec, iv);
    }
    catch (GeneralSecurityException e) {
      throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
    }
  }

  public static Blowfish createBlowfishCBC() {
    return new Blowfish(16, "CBC");
  }

  public static Blowfish createBlowfishCTR() {
    return new Blowfish(32, "CTR");
  }
}
