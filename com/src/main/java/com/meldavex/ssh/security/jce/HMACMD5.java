/*
 * Keys an HMAC-MD5 Mac with a 16 byte key and reports the full 16 byte digest length. init cuts
 * the key to its first 16 bytes, gets a Mac from SecurityFactory and keys it. Algorithm lookup and
 * key errors are wrapped as SSHSecurityException. mac is a field inherited from AbstractHMac,
 * which this class only fills in.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.UnlocalizedMsg;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class HMACMD5 extends AbstractHMac {
  private final static int KEY_LENGTH = 16; //128 bits

  private final static int DIGEST_LENGTH = 16;

  HMACMD5() {
  }

  @Override
  public int getKeyLength() {
    return KEY_LENGTH;
  }

  @Override
  public int getDigestLength() {
    return DIGEST_LENGTH;
  }


  @Override
  public void init(byte[] key) throws SSHSecurityException {
    try {
      // A key shorter than 16 bytes makes SecretKeySpec throw IllegalArgumentException, which
      // neither catch handles.
      final SecretKeySpec skey = new SecretKeySpec(key, 0, KEY_LENGTH, "HmacMD5");
      mac = SecurityFactory.getInstance().getMac("HmacMD5");
      mac.init(skey);
    }
    catch (NoSuchAlgorithmException e) {
      throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
    }
    catch (InvalidKeyException e) {
      throw new SSHSecurityException(new UnlocalizedMsg(e.getMessage()), e);
    }
  }
}
