/*
 * Maps SSH algorithm names to cipher, MAC and compression objects, and supplies the name lists
 * used for negotiation. A single fips flag, set at construction, picks the shorter name lists. It
 * also makes the getters throw InvalidAlgorithmException for listed non-FIPS names instead of
 * building them. Lookups compare names exactly and case-sensitively and return null for "none".
 * Unknown names throw, each getter using its own message key.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.ssh.compression.Compression;
import com.meldavex.ssh.compression.ZlibCompression;
import com.meldavex.ssh.exception.InvalidAlgorithmException;
import com.meldavex.ssh.security.AlgorithmFactory;
import com.meldavex.ssh.security.CipherAlgorithm;
import com.meldavex.ssh.security.HMacAlgorithm;
import com.meldavex.ssh.util.LocalizedMsg;

public class DefaultAlgorithmFactory extends AlgorithmFactory {
  /**
   * Every name here has a branch in getCipherAlgorithm; a name added here without a branch makes
   * the lookup throw with key ay.
   */
  private final static String[] ALL_CIPHERS = new String[] { "aes128-ctr",
      "aes128-cbc", "aes192-ctr", "aes192-cbc", "aes256-ctr", "aes256-cbc",
      "3des-ctr", "3des-cbc", "blowfish-ctr", "blowfish-cbc", "arcfour",
      "arcfour128", "arcfour256", "none" };

  /**
   * Holds the same AES and 3DES names as ALL_CIPHERS, but with cbc listed before ctr.
   */
  private final static String[] FIPS_CIPHERS = new String[] { "aes128-cbc",
      "aes128-ctr", "aes192-cbc", "aes192-ctr", "aes256-cbc", "aes256-ctr",
      "3des-cbc", "3des-ctr" };

  private final static String[] ALL_MACS = new String[] { "hmac-sha1",
      "hmac-sha256", "hmac-sha2-256", "hmac-sha512", "hmac-sha2-512",
      "hmac-md5", "hmac-ripemd160", "hmac-sha1-96", "hmac-md5-96", "none" };

  /**
   * Each pair of sha256 or sha512 spellings maps to one class in getHMacAlgorithm.
   */
  private final static String[] FIPS_MACS = new String[] { "hmac-sha1",
      "hmac-sha256", "hmac-sha2-256", "hmac-sha512", "hmac-sha2-512" };

  private final static String[] COMPRESSION_ALGORITHMS = new String[] { "none",
      "zlib", "zlib@openssh.com" };

  /**
   * Fixed at construction, so one factory always answers for a single mode.
   */
  private final boolean fips;

  public DefaultAlgorithmFactory(final boolean fips) {
    this.fips = fips;
  }

  @Override
  public String[] getCipherAlgorithms() {
    // Returns a copy so callers can reorder or edit the array without changing the shared
    // constant.
    return (fips ? FIPS_CIPHERS : ALL_CIPHERS).clone();
  }

  @Override
  public String[] getHMacAlgorithms() {
    return (fips ? FIPS_MACS : ALL_MACS).clone();
  }

  @Override
  public String[] getCompressionAlgorithms() {
    return COMPRESSION_ALGORITHMS.clone();
  }

  @Override
  public CipherAlgorithm getCipherAlgorithm(String name)
      throws InvalidAlgorithmException {
    // name must not be null: equals is called on it, so null raises NullPointerException.
    if (name.equals("3des-cbc")) {
      return TripleDES.createTripleDESCBC();
    }
    else if (name.equals("3des-ctr")) {
      return TripleDES.createTripleDESCTR();
    }
    else if (name.equals("arcfour")) {
      // In fips mode each non-FIPS cipher name throws with message key av, while an unknown name
      // gets ay at the end.
      if (fips) {
        throw new InvalidAlgorithmException(
                name,
                new LocalizedMsg(
                   "com.meldavex.ssh.util.Resources",
                   "av",
                   new Object[] {name}));
      }
      return Arcfour.createArcfour();
    }
    else if (name.equals("arcfour128")) {
      if (fips) {
        throw new InvalidAlgorithmException(
              name,
              new LocalizedMsg(
                  "com.meldavex.ssh.util.Resources",
                  "av",
                  new Object[] {name}));
      }
      return Arcfour.createArcfour128();
    }
    else if (name.equals("arcfour256")) {
      if (fips) {
        throw new InvalidAlgorithmException(
                name,
                new LocalizedMsg(
                    "com.meldavex.ssh.util.Resources",
                    "av",
                    new Object[] {name}));
      }
      return Arcfour.createArcfour256();
    }
    else if (name.equals("aes128-cbc")) {
      return AES.createAES128CBC();
    }
    else if (name.equals("aes128-ctr")) {
      return AES.createAES128CTR();
    }
    else if (name.equals("aes192-cbc")) {
      return AES.createAES192CBC();
    }
    else if (name.equals("aes192-ctr")) {
      return AES.createAES192CTR();
    }
    else if (name.equals("aes256-cbc")) {
      return AES.createAES256CBC();
    }
    else if (name.equals("aes256-ctr")) {
      return AES.createAES256CTR();
    }
    else if (name.equals("blowfish-cbc")) {
      if (fips) {
        throw new InvalidAlgorithmException(
            name,
            new LocalizedMsg(
                "com.meldavex.ssh.util.Resources",
                "av",
                new Object[] {name}));
      }
      return Blowfish.createBlowfishCBC();
    }
    else if (name.equals("blowfish-ctr")) {
      if (fips) {
        throw new InvalidAlgorithmException(
            name,
            new LocalizedMsg(
                "com.meldavex.ssh.util.Resources",
                "av",
                new Object[] {name}));
      }
      return Blowfish.createBlowfishCTR();
    }
    else if (name.equals("none")) {
      if (fips) {
        throw new InvalidAlgorithmException(
            name,
            new LocalizedMsg(
                "com.meldavex.ssh.util.Resources",
                "av",
                new Object[] {name}));
      }
      // A null return stands for the "none" cipher, so no CipherAlgorithm object is built for it.
      return null;
    }
    else
      throw new InvalidAlgorithmException(name, new LocalizedMsg(
          "com.meldavex.ssh.util.Resources", "ay",
          new Object[] { name }));
  }

  @Override
  public HMacAlgorithm getHMacAlgorithm(String name)
      throws InvalidAlgorithmException {
    // Every branch below either assigns ret, returns or throws, so the final return never yields
    // an unset value by accident.
    HMacAlgorithm ret = null;
    if (name.equals("hmac-sha1")) {
      ret = new HMACSHA1();
    }
    else if (name.equals("hmac-sha1-96")) {
      ret = new HMACSHA196();
    }
    else if (name.equals("hmac-sha256") || name.equals("hmac-sha2-256")) {
      ret = new HMACSHA256();
    }
    else if (name.equals("hmac-sha512") || name.equals("hmac-sha2-512")) {
      ret = new HMACSHA512();
    }
    else if (name.equals("hmac-md5")) {
      if (fips) {
        // MAC rejections in fips mode use message key ax, and unknown MAC names use a0.
        throw new InvalidAlgorithmException(
            name,
            new LocalizedMsg(
                "com.meldavex.ssh.util.Resources",
                "ax",
                new Object[] {name}));
      }
      ret = new HMACMD5();
    }
    else if (name.equals("hmac-md5-96")) {
      if (fips) {
        throw new InvalidAlgorithmException(
            name,
            new LocalizedMsg(
                "com.meldavex.ssh.util.Resources",
                "ax",
                new Object[] {name}));
      }
      ret = new HMACMD596();
    }
    else if (name.equals("none")) {
      if (fips) {
        throw new InvalidAlgorithmException(
            name,
            new LocalizedMsg(
                "com.meldavex.ssh.util.Resources",
                "ax",
                new Object[] {name}));
      }
      return null;
    }
    else if (name.equals("hmac-ripemd160")) {
      if (fips) {
        throw new InvalidAlgorithmException(
            name,
            new LocalizedMsg(
                "com.meldavex.ssh.util.Resources",
                "ax",
                new Object[] {name}));
      }
      ret = new HMACRIPEMD160();
    }
    else {
      throw new InvalidAlgorithmException(name, new LocalizedMsg(
          "com.meldavex.ssh.util.Resources", "a0",
          new Object[] { name }));
    }
    return ret;
  }

  @Override
  public Compression getCompressionAlgorithm(String name, boolean afterUserAuth)
      throws InvalidAlgorithmException {
    Compression ret = null;
    if (name.equals("none")) {
      return null;
    }
    else if (name.equals("zlib")) {
      ret = new ZlibCompression();
    }
    else if (name.equals("zlib@openssh.com")) {
      // delayed compression only starts once user authentication is done
      if (afterUserAuth) {
        ret = new ZlibCompression();
      }
    }
    else {
      // Unknown compression names use message key ah, so they report differently from cipher and
      // MAC failures.
      throw new InvalidAlgorithmException(name, new LocalizedMsg(
          "com.meldavex.ssh.util.Resources", "ah",
          new Object[] { name }));
    }
    return ret;
  }

}
