/*
 * Represents a password-protected private key in SSH2 file form, holding only an
 * EncryptedPrivateKeyInfo between the encrypted begin and end markers. The public create methods
 * turn an RSA CRT or DSA key into a key spec and encrypt it with the given password, while the
 * package-level create wraps an already parsed two-element ASN.1 sequence, which is the path
 * Ssh2FileReader takes. The body written out is the encoded info, and both ways of getting the key
 * take the password again, since this class keeps no decrypted form.
 */
package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.EncryptedPrivateKeyInfo;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.bouncycastle.asn1.ASN1Sequence;

public final class Ssh2EncryptedPrivateKeyFile extends Ssh2File implements EncryptedPrivateKeyFile {

    /**
     * Ssh2FileReader compares the first line of input against this marker, so changing it changes
     * which files are read back as private keys.
     */
    public static final String BEGIN_SSH2_PRIVATE_KEY =
            "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";

    public static final String END_SSH2_PRIVATE_KEY =
            "---- END SSH2 ENCRYPTED PRIVATE KEY ----";

    public static Ssh2EncryptedPrivateKeyFile create(FileHeader header, PrivateKey privateKey,
            char[] password) throws UnsupportedKeyEncodingException, IOException {
        // Dispatch is by the algorithm name the key reports; RSA keys must expose CRT components
        // because the RSA path encrypts a full RSAPrivateCrtKeySpec, and any name other than RSA
        // or DSA is rejected with UnexpectedSecurityException.
        if ("RSA".equals(privateKey.getAlgorithm())) {
            if (privateKey instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) privateKey;
                RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(rsaKey.getModulus(),
                        rsaKey.getPublicExponent(), rsaKey.getPrivateExponent(),
                        rsaKey.getPrimeP(), rsaKey.getPrimeQ(), rsaKey.getPrimeExponentP(),
                        rsaKey.getPrimeExponentQ(), rsaKey.getCrtCoefficient());
                return create(header, spec, password);
            } else {
                throw new UnexpectedSecurityException("RSA private key is not an " +
                        "RSA private CRT key.");
            }
        } else if ("DSA".equals(privateKey.getAlgorithm())) {
            // A key reporting DSA is cast directly, so it must implement DSAPrivateKey; x, p, q
            // and g are then copied into the spec.
            DSAPrivateKey dsaKey = (DSAPrivateKey) privateKey;
            DSAPrivateKeySpec spec = new DSAPrivateKeySpec(dsaKey.getX(), dsaKey.getParams().getP(),
                    dsaKey.getParams().getQ(), dsaKey.getParams().getG());
            return create(header, spec, password);
        } else {
            throw new UnexpectedSecurityException("Unknown key algorithm: " +
                    privateKey.getAlgorithm());
        }
    }

    public static Ssh2EncryptedPrivateKeyFile create(FileHeader header, RSAPrivateCrtKeySpec spec,
            char[] password) throws UnsupportedKeyEncodingException, IOException {
        // Encryption happens here, once, at creation; the password itself is not stored by this
        // class.
        EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.create(spec, password);
        return new Ssh2EncryptedPrivateKeyFile(header, info);
    }

    public static Ssh2EncryptedPrivateKeyFile create(FileHeader header, DSAPrivateKeySpec spec,
            char[] password) throws UnsupportedKeyEncodingException, IOException {
        EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.create(spec, password);
        return new Ssh2EncryptedPrivateKeyFile(header, info);
    }

    // Package protected create used by Ssh2FileReader.
    static Ssh2EncryptedPrivateKeyFile create(FileHeader header, ASN1Sequence
            encryptedPrivateKeyInfoSequence) {
        // No decryption or password check happens here; a wrong password only surfaces later from
        // getPrivateKeySpec or getPrivateKey.
        EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo(encryptedPrivateKeyInfoSequence);
        return new Ssh2EncryptedPrivateKeyFile(header, encryptedPrivateKeyInfo);
    }

    private final EncryptedPrivateKeyInfo encryptedPrivateKeyInfo;

    // Package protected constructor. Use create or Ssh2FileReader to construct this class.
    Ssh2EncryptedPrivateKeyFile(FileHeader header, EncryptedPrivateKeyInfo
            encryptedPrivateKeyInfo) {
        // These are the same marker constants Ssh2FileReader matches when it recognises an
        // encrypted private key file.
        super(BEGIN_SSH2_PRIVATE_KEY, header, END_SSH2_PRIVATE_KEY);
        this.encryptedPrivateKeyInfo = encryptedPrivateKeyInfo;
    }

    @Override
    public byte[] getContent() throws IOException {
        // The body is the encoding of the still-encrypted info, so producing it never needs the
        // password.
        return encryptedPrivateKeyInfo.encodeAsBytes();
    }

    @Override
    public KeySpec getPrivateKeySpec(char[] password) throws InvalidKeyEncodingException,
            InvalidPasswordException {
        return encryptedPrivateKeyInfo.getPrivateKeySpec(password);
    }

    @Override
    public PrivateKey getPrivateKey(char[] password) throws NoSuchAlgorithmException,
            InvalidKeySpecException, InvalidKeyEncodingException, InvalidPasswordException {
        return encryptedPrivateKeyInfo.getPrivateKey(password);
    }
}
