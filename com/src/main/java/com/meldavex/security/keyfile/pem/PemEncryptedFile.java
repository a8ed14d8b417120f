/*
 * Represents a passphrase-protected PEM private key. create encodes a key pair to DER, encrypts it
 * with a DESede body, and records the Proc-Type and DEK-Info values that the body reports as
 * header entries. Reading is done in PemFile.read, which passes in the parsed header and body. The
 * content written between the markers is the cipher text. The plain text exists only while a key
 * spec is decoded and is zeroed afterwards.
 */
package com.meldavex.security.keyfile.pem;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;

/**
 * A PEM private key encrypted with a passphrase (RFC 1421 Proc-Type and DEK-Info headers).
 */
public final class PemEncryptedFile extends PemFile implements EncryptedPrivateKeyFile {

    /**
     * Encrypts the key pair with DES-EDE3-CBC.
     */
    public static PemEncryptedFile create(PublicKey publicKey, PrivateKey privateKey, char[] passphrase)
            throws UnsupportedKeyEncodingException {
        // The type is resolved first, so a key that is neither RSA nor DSA fails before any
        // encoding or encryption takes place.
        String type = getPrivateKeyType(privateKey);
        byte[] content = encodePrivateKey(publicKey, privateKey);
        try {
            // A missing cipher algorithm or padding is a setup failure of the provider rather than
            // a problem with the key, so it is wrapped as an unexpected security exception.
            EncryptedBody body = DESedeEncryptedBody.create(content, passphrase);
            FileHeader header = new FileHeader(Arrays.asList(
                    new FileHeader.Entry(EncryptedBody.PROC_TYPE, body.getProcType()),
                    new FileHeader.Entry(EncryptedBody.DEK_INFO, body.getDekInfo())));
            return new PemEncryptedFile(type, header, body);
        } catch (NoSuchAlgorithmException e) {
            throw new UnexpectedSecurityException(e);
        } catch (NoSuchPaddingException e) {
            throw new UnexpectedSecurityException(e);
        } finally {
            // The DER plain text of the key is wiped whether encryption succeeds or throws.
            Arrays.fill(content, (byte) 0);
        }
    }

    private final EncryptedBody body;

    PemEncryptedFile(String type, FileHeader header, EncryptedBody body) {
        super(type, header);
        this.body = body;
    }

    @Override
    public byte[] getContent() {
        // The content is the cipher text, so write emits the key only in encrypted form.
        return body.getCipherText();
    }

    @Override
    public KeySpec getPrivateKeySpec(char[] password) throws InvalidKeyEncodingException, InvalidPasswordException {
        // It starts as null so the finally block can tell whether decryption produced a buffer to
        // wipe; if getPlainText throws, nothing was assigned.
        byte[] plainText = null;
        try {
            plainText = body.getPlainText(password);
            // The stored type picks PKCS#1 RSA or DSA parsing of the decrypted DER.
            return decodePrivateKeySpec(getType(), plainText);
        } catch (NoSuchAlgorithmException e) {
            throw new UnexpectedSecurityException(e);
        } catch (NoSuchPaddingException e) {
            throw new UnexpectedSecurityException(e);
        } finally {
            if (plainText != null) {
                // The decrypted key bytes are cleared on success and on every failure after
                // decryption.
                Arrays.fill(plainText, (byte) 0);
            }
        }
    }

    @Override
    public PrivateKey getPrivateKey(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException,
            InvalidKeyEncodingException, InvalidPasswordException {
        // The key is decrypted again on each call; no decrypted key is kept by this object.
        return generatePrivateKey(getType(), getPrivateKeySpec(password));
    }
}
