/*
 * Maps algorithm name strings, taken as constants from Pk_RXSSH, to new cipher, MAC and
 * compression objects, and lists the names that can be chosen. One boolean fixed at construction
 * picks the full or the restricted cipher and MAC lists and also makes the getters reject the
 * names missing from the restricted lists. So the advertised lists and the getters agree in both
 * modes. Compression is the same in both modes. A caller would normally pick a name from a list
 * method and then pass it to the matching getter.
 */
package com.meldavex.ssh.security.jce;

import com.meldavex.ssh.compression.ZlibCompression;
import com.meldavex.ssh.exception.InvalidAlgorithmException;
import com.meldavex.ssh.security.AlgorithmFactory;
import com.meldavex.ssh.util.LocalizedMsg;
import com.meldavex.ssh.util.Pk_RXSSH;

/**
 * The default AlgorithmFactory implementation. In FIPS mode it will
 * not instantiate certain algorithms (e.g. RC4).
 */
public class DefaultAlgorithmFactory extends AlgorithmFactory {

    /** All supported cipher algorithms. */
    private static final String[] ALL_CIPHERS = new String[] {
        Pk_RXSSH.CIPHER_AES128_CTR, Pk_RXSSH.CIPHER_AES128_CBC,
        Pk_RXSSH.CIPHER_AES192_CTR, Pk_RXSSH.CIPHER_AES192_CBC,
        Pk_RXSSH.CIPHER_AES256_CTR, Pk_RXSSH.CIPHER_AES256_CBC,
        Pk_RXSSH.CIPHER_3DES_CTR, Pk_RXSSH.CIPHER_3DES_CBC,
        Pk_RXSSH.CIPHER_BLOWFISH_CTR, Pk_RXSSH.CIPHER_BLOWFISH_CBC,
        Pk_RXSSH.CIPHER_ARCFOUR, Pk_RXSSH.CIPHER_ARCFOUR128, Pk_RXSSH.CIPHER_ARCFOUR256,
        Pk_RXSSH.CIPHER_NONE,
    };

    /** All cipher algorithms when using FIPS. */
    private static final String[] FIPS_CIPHERS = new String[] {
        Pk_RXSSH.CIPHER_AES128_CBC, Pk_RXSSH.CIPHER_AES128_CTR,
        Pk_RXSSH.CIPHER_AES192_CBC, Pk_RXSSH.CIPHER_AES192_CTR,
        Pk_RXSSH.CIPHER_AES256_CBC, Pk_RXSSH.CIPHER_AES256_CTR,
        Pk_RXSSH.CIPHER_3DES_CBC, Pk_RXSSH.CIPHER_3DES_CTR,
    };

    /** All supported MAC algorithms. */
    private static final String[] ALL_MACS = new String[] {
        Pk_RXSSH.HMAC_SHA1, Pk_RXSSH.HMAC_SHA256, Pk_RXSSH.HMAC_SHA2_256, Pk_RXSSH.HMAC_SHA512, Pk_RXSSH.HMAC_SHA2_512, Pk_RXSSH.HMAC_MD5, Pk_RXSSH.HMAC_RIPEMD160, Pk_RXSSH.HMAC_SHA1_96, Pk_RXSSH.HMAC_MD5_96, Pk_RXSSH.HMAC_NONE,
    };

    /** All supported MAC algorithms when using FIPS. */
    private static final String[] FIPS_MACS = new String[] {
        Pk_RXSSH.HMAC_SHA1, Pk_RXSSH.HMAC_SHA256, Pk_RXSSH.HMAC_SHA2_256, Pk_RXSSH.HMAC_SHA512, Pk_RXSSH.HMAC_SHA2_512,
    };

    /** Compression algortiths. */
    private static final String[] COMPRESSION_ALGORITHMS = new String[] {
        Pk_RXSSH.COMPRESSION_NONE, Pk_RXSSH.COMPRESSION_ZLIB, Pk_RXSSH.COMPRESSION_ZLIB_DELAYED,
    };

    /** Indicates whether this factory is FIPS compliant. */
    private final boolean fips;

    /**
     * Create a DefaultAlgorithmFactory.
     * @param fips Whether only FIPS compliant algorithms may be created
     */
    public DefaultAlgorithmFactory(boolean fips) {
        super();

        // Fixed for the life of the factory, so the list methods and the getters always see the
        // same mode.
        this.fips = fips;
    }

    /**
     * Returns a copy, so a caller who edits or reorders the result cannot change the shared static
     * array. The entries keep their declared order, which differs between the two arrays.
     */
    public String[] getCipherAlgorithms() {
        return (String[])(fips ? FIPS_CIPHERS : ALL_CIPHERS).clone();
    }

    /**
     * The restricted list holds only the SHA variants. Both SHA-256 names and both SHA-512 names
     * stay listed, because the getter accepts either spelling.
     */
    public String[] getHMacAlgorithms() {
        return (String[])(fips ? FIPS_MACS : ALL_MACS).clone();
    }

    /**
     * There is no restricted variant here, because compression does not depend on the mode.
     */
    public String[] getCompressionAlgorithms() {
        return (String[])COMPRESSION_ALGORITHMS.clone();
    }

    /**
     * Each call to a factory method creates a new cipher, so callers never share one. The name
     * must be non-null, because name.equals would throw NullPointerException. AES and 3DES are
     * never refused. The other known names are refused only in restricted mode, which matches what
     * getCipherAlgorithms leaves out there.
     */
    public com.meldavex.ssh.security.CipherAlgorithm getCipherAlgorithm(String name) throws com.meldavex.ssh.exception.InvalidAlgorithmException {
        if (name.equals(Pk_RXSSH.CIPHER_3DES_CBC))
            return TripleDES.createTripleDESCBC();
        if (name.equals(Pk_RXSSH.CIPHER_3DES_CTR))
            return TripleDES.createTripleDESCTR();
        // The three Arcfour names and the two Blowfish names all share the same restricted-mode
        // check and message key.
        if (name.equals(Pk_RXSSH.CIPHER_ARCFOUR)) {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "av", new Object[] { name }));
            return Arcfour.createArcfour();
        }
        if (name.equals(Pk_RXSSH.CIPHER_ARCFOUR128)) {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "av", new Object[] { name }));
            return Arcfour.createArcfour128();
        }
        if (name.equals(Pk_RXSSH.CIPHER_ARCFOUR256)) {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "av", new Object[] { name }));
            return Arcfour.createArcfour256();
        }
        if (name.equals(Pk_RXSSH.CIPHER_AES128_CBC))
            return AES.createAES128CBC();
        if (name.equals(Pk_RXSSH.CIPHER_AES128_CTR))
            return AES.createAES128CTR();
        if (name.equals(Pk_RXSSH.CIPHER_AES192_CBC))
            return AES.createAES192CBC();
        if (name.equals(Pk_RXSSH.CIPHER_AES192_CTR))
            return AES.createAES192CTR();
        if (name.equals(Pk_RXSSH.CIPHER_AES256_CBC))
            return AES.createAES256CBC();
        if (name.equals(Pk_RXSSH.CIPHER_AES256_CTR))
            return AES.createAES256CTR();
        if (name.equals(Pk_RXSSH.CIPHER_BLOWFISH_CBC)) {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "av", new Object[] { name }));
            return Blowfish.createBlowfishCBC();
        }
        if (name.equals(Pk_RXSSH.CIPHER_BLOWFISH_CTR)) {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "av", new Object[] { name }));
            return Blowfish.createBlowfishCTR();
        }
        // Only an unrestricted factory accepts the none cipher, and it returns null rather than an
        // object. A caller must treat null as no encryption.
        if (name.equals(Pk_RXSSH.CIPHER_NONE)) {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "av", new Object[] { name }));
            return null;
        }

        // This is reached only for a name that matched none of the checks above. It uses a
        // different message key from the restricted-mode refusal, so the two causes stay apart.
        throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ay", new Object[] { name }));
    }

    /**
     * This works like getCipherAlgorithm. SHA names are accepted in both modes, and the MD5,
     * RIPEMD-160 and none names are refused in restricted mode. Each call returns a new MAC
     * object. A null name throws NullPointerException.
     */
    public com.meldavex.ssh.security.HMacAlgorithm getHMacAlgorithm(String name) throws com.meldavex.ssh.exception.InvalidAlgorithmException {
        if (name.equals(Pk_RXSSH.HMAC_SHA1))
            return new HMACSHA1();
        if (name.equals(Pk_RXSSH.HMAC_SHA1_96))
            return new HMACSHA196();
        // Two names map to one implementation, so either string yields a HMACSHA256.
        if (name.equals(Pk_RXSSH.HMAC_SHA256) || name.equals(Pk_RXSSH.HMAC_SHA2_256))
            return new HMACSHA256();
        if (name.equals(Pk_RXSSH.HMAC_SHA512) || name.equals(Pk_RXSSH.HMAC_SHA2_512))
            return new HMACSHA512();

        // The MD5 variants and RIPEMD-160 are left out of FIPS_MACS. Refusing them here keeps a
        // direct call consistent with that list.
        if (name.equals(Pk_RXSSH.HMAC_MD5))
        {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ax", new Object[] { name }));

            return new HMACMD5();
        }
        if (name.equals(Pk_RXSSH.HMAC_MD5_96))
        {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ax", new Object[] { name }));

            return new HMACMD596();
        }
        if (name.equals(Pk_RXSSH.HMAC_RIPEMD160))
        {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ax", new Object[] { name }));

            return new HMACRIPEMD160();
        }
        // As with the none cipher, null stands for no MAC. It is allowed only when the factory is
        // unrestricted.
        if (name.equals(Pk_RXSSH.HMAC_NONE))
        {
            if (fips)
                throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ax", new Object[] { name }));

            return null;
        }

        // This covers unknown MAC names and uses its own message key.
        throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "a0", new Object[] { name }));
    }

    /**
     * A null return means the stream goes uncompressed. The afterUserAuth flag matters only for
     * the delayed zlib name.
     */
    public com.meldavex.ssh.compression.Compression getCompressionAlgorithm(String name, boolean afterUserAuth) throws com.meldavex.ssh.exception.InvalidAlgorithmException {
        if (name.equals(Pk_RXSSH.COMPRESSION_NONE))
            return null;
        if (name.equals(Pk_RXSSH.COMPRESSION_ZLIB))
            return new ZlibCompression();
        // Delayed zlib turns on only once user authentication is done. With afterUserAuth false it
        // returns null, the same as the none name. With true it returns a new ZlibCompression, so
        // a caller asks again after authentication to get the active object.
        if (name.equals(Pk_RXSSH.COMPRESSION_ZLIB_DELAYED))
            return afterUserAuth ? new ZlibCompression() : null;
        // Unknown compression names are rejected in both modes.
        throw new InvalidAlgorithmException(name, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ah", new Object[] { name }));
    }
}
