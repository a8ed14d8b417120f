/*
 * Encrypts and decrypts RSA or DSA private keys with PKCS#5 PBES2 and keeps the result as a
 * two-element ASN.1 sequence: the PBES2 algorithm identifier with its parameters, then an OCTET
 * STRING of ciphertext. The create methods DER-encode a key spec through PrivateKeyInfo, derive a
 * key from the password with PBKDF2 and encrypt with DES-EDE3-CBC. getKeySpec reverses this from
 * the stored sequence through the same getSecret and getCipher helpers. Only PBES2, PBKDF2 and
 * DES-EDE3-CBC are accepted; anything else raises UnsupportedKeyEncodingException. Keys, ciphers
 * and plaintext buffers go to SecurityCleaner in finally blocks once used.
 */
package com.meldavex.security.keyfile;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.UnexpectedSecurityException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * RSA/DSA private key encryption and decryption, using PKCS#5.
 */
public class EncryptedPrivateKeyInfo {
    /**
     * Random salt bytes drawn for each encryption, so the same password gives a different derived
     * key for each file.
     */
    private static final int DEFAULT_SALT_LENGTH = 16;
    /**
     * The PBKDF2 round count written into new files; reading uses whatever count the file stores.
     */
    private static final int DEFAULT_ITERATION_COUNT = 10000;

    /**
     * A sequence of [encryption AlgorithmIdentifier, encrypted OCTET STRING]; getKeySpec reads
     * elements 0 and 1 in that order.
     */
    private final ASN1Sequence info;

    public static EncryptedPrivateKeyInfo create(RSAPrivateCrtKeySpec spec, char[] password)
            throws IOException, UnsupportedKeyEncodingException {
        byte[] encoded = null;
        try {
            encoded = PrivateKeyInfo.encode(spec).getEncoded("DER");
            return create(encoded, password);
        } finally {
            // Runs whether create returns or throws, so the plaintext DER is wiped in both cases.
            SecurityCleaner.getInstance().clear(encoded);
        }
    }

    public static EncryptedPrivateKeyInfo create(DSAPrivateKeySpec spec, char[] password)
            throws UnsupportedKeyEncodingException, IOException {
        byte[] encoded = null;
        try {
            encoded = PrivateKeyInfo.encode(spec).getEncoded("DER");
            return create(encoded, password);
        } finally {
            SecurityCleaner.getInstance().clear(encoded);
        }
    }

    private static EncryptedPrivateKeyInfo create(byte[] encodedKey, char[] password)
            throws UnsupportedKeyEncodingException {
        SecretKey key = null;
        Cipher cipher = null;
        try {
            byte[] salt = new byte[DEFAULT_SALT_LENGTH];
            SecurityFactory.getInstance().getSecureRandom().nextBytes(salt);
            int iterationCount = DEFAULT_ITERATION_COUNT;
            PBKDF2Params pbkdf2Params = new PBKDF2Params(salt, iterationCount);
            AlgorithmIdentifier keyDerivationFunction = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBKDF2,
                                                                                pbkdf2Params);
            // DES-EDE3 has an 8-byte block, so the CBC IV is 8 random bytes, stored as the
            // scheme's OCTET STRING parameter.
            byte[] iv = new byte[8];
            SecurityFactory.getInstance().getSecureRandom().nextBytes(iv);
            AlgorithmIdentifier encryptionScheme = new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC,
                                                                           new DEROctetString(iv));
            ASN1EncodableVector pbes2ParamsVector = new ASN1EncodableVector();
            pbes2ParamsVector.add(keyDerivationFunction.toASN1Primitive());
            pbes2ParamsVector.add(encryptionScheme.toASN1Primitive());
            // Wrapping the [kdf, scheme] sequence through getInstance yields the same
            // PBES2Parameters type that getKeySpec parses, so encryption and decryption derive
            // their key and cipher by one path.
            PBES2Parameters pbes2Params = PBES2Parameters.getInstance(new DERSequence(pbes2ParamsVector));
            AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2,
                                                                              pbes2Params);

            ASN1EncodableVector encryptedPrivateKeyInfoVector = new ASN1EncodableVector();
            encryptedPrivateKeyInfoVector.add(encryptionAlgorithm.toASN1Primitive());
            // The key is derived as in decryption: PBKDF2 over the password gives 192 bits, used
            // as the 24-byte DESede key.
            key = getSecret(pbes2Params.getKeyDerivationFunc(), password);
            cipher = getCipher(Cipher.ENCRYPT_MODE, pbes2Params.getEncryptionScheme(), key);
            // PKCS5 padding extends the plaintext to a multiple of 8 bytes; for example, 300 bytes
            // encrypt to 304.
            byte[] encryptedKey = cipher.doFinal(encodedKey);
            encryptedPrivateKeyInfoVector.add(new DEROctetString(encryptedKey));
            return new EncryptedPrivateKeyInfo(new DERSequence(encryptedPrivateKeyInfoVector));

        } catch (UnsupportedKeyEncodingException ukx) {
            // Rethrown unchanged so an unsupported algorithm reaches the caller as is. The
            // failures below come from parameters built here, not from caller input, so they
            // become UnexpectedSecurityException.
            throw ukx;
        } catch (InvalidKeyEncodingException ikx) {
            throw new UnexpectedSecurityException(ikx);
        } catch (IllegalBlockSizeException ibsx) {
            throw new UnexpectedSecurityException(ibsx);
        } catch (BadPaddingException bpx) {
            throw new UnexpectedSecurityException(bpx);
        } finally {
            // Clear key and cipher from memory
            SecurityCleaner.getInstance().clear(key);
            SecurityCleaner.getInstance().clear(cipher);
        }
    }

    /**
     * The sequence is kept as given and is only checked when getKeySpec reads it.
     */
    public EncryptedPrivateKeyInfo(ASN1Sequence info) {
        this.info = info;
    }

    public byte[] encodeAsBytes() throws IOException {
        return info.getEncoded("DER");
    }

    /**
     * Returns the held sequence itself, not a copy.
     */
    public ASN1Sequence encodeAsDERSequence() {
        return info;
    }

    public KeySpec getPrivateKeySpec(char[] password) throws InvalidKeyEncodingException, InvalidPasswordException {
        return getKeySpec(password);
    }

    public PrivateKey getPrivateKey(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException,
            InvalidKeyEncodingException, InvalidPasswordException {
        // The decoded spec's class picks the KeyFactory: RSA for RSAPrivateCrtKeySpec, DSA for
        // DSAPrivateKeySpec.
        Object spec = getKeySpec(password);
        if (spec instanceof RSAPrivateCrtKeySpec) {
            KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("RSA");
            return factory.generatePrivate((RSAPrivateCrtKeySpec) spec);
        } else if (spec instanceof DSAPrivateKeySpec) {
            KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("DSA");
            return factory.generatePrivate((DSAPrivateKeySpec) spec);
        } else {
            // Shouldn't get here.
            throw new UnexpectedSecurityException("Unexpected key spec: " + spec);
        }
    }

    private KeySpec getKeySpec(char[] password) throws InvalidKeyEncodingException, InvalidPasswordException {
        SecretKey key = null;
        Cipher cipher = null;
        byte[] privateKeyInfoBytes = null;
        KeySpec spec;
        try {
            // Element 0 must be a PBES2 identifier. A structural mismatch here or below surfaces
            // as ClassCastException or IndexOutOfBoundsException and is caught at the end as
            // InvalidKeyEncodingException.
            AlgorithmIdentifier encryptionAlgorithm = AlgorithmIdentifier.getInstance(info.getObjectAt(0));
            if (!encryptionAlgorithm.getAlgorithm().equals(PKCSObjectIdentifiers.id_PBES2)) {
                throw new UnsupportedKeyEncodingException("Unsupported PKCS#5 password passed encryption scheme: "
                                                                  + encryptionAlgorithm.getAlgorithm());
            }
            // Element 1 must be an OCTET STRING; a sequence with only one element fails here.
            DEROctetString encryptedData = (DEROctetString) info.getObjectAt(1);
            PBES2Parameters pbes2Params = PBES2Parameters.getInstance(
                    (ASN1Sequence) encryptionAlgorithm.getParameters().toASN1Primitive());

            key = getSecret(pbes2Params.getKeyDerivationFunc(), password);
            cipher = getCipher(Cipher.DECRYPT_MODE, pbes2Params.getEncryptionScheme(), key);
            try {
                // A wrong password derives a different key, so the last block's padding usually
                // fails its check, and that is reported as a wrong password. A ciphertext whose
                // length is not a multiple of 8 is instead treated as a malformed file.
                privateKeyInfoBytes = cipher.doFinal(encryptedData.getOctets());
            } catch (BadPaddingException bpx) {
                throw new InvalidPasswordException("Incorrect password", bpx);
            } catch (IllegalBlockSizeException isbx) {
                throw new InvalidKeyEncodingException(isbx);
            }
            try {
                // Decoding happens while privateKeyInfoBytes is still present. The finally block
                // then wipes those bytes, and from then on the returned spec holds the key
                // material.
                spec = PrivateKeyInfo.decode(privateKeyInfoBytes);
            } catch (InvalidKeyEncodingException ikx) {
                // If the key format in privateKeyInfo is bad, it's because of a padding error.
                throw new InvalidPasswordException("Incorrect password", ikx);
            }
        } catch (ClassCastException ccx) {
            throw new InvalidKeyEncodingException(ccx);
        } catch (IndexOutOfBoundsException iobx) {
            throw new InvalidKeyEncodingException(iobx);
        } finally {
            // Clear key and cipher from memory; fill privateKeyInfoBytes with zeros
            SecurityCleaner.getInstance().clear(key);
            SecurityCleaner.getInstance().clear(cipher);
            SecurityCleaner.getInstance().clear(privateKeyInfoBytes);
        }
        return spec;
    }

    private static SecretKey getSecret(KeyDerivationFunc kdf, char[] password) throws InvalidKeyEncodingException {
        if (kdf.getAlgorithm().equals(PKCSObjectIdentifiers.id_PBKDF2)) {
            // The cast fails when the parameters are not PBKDF2Params; inside getKeySpec that
            // ClassCastException becomes InvalidKeyEncodingException.
            PBKDF2Params params = (PBKDF2Params) kdf.getParameters();
            return pbkdf2(params, password);
        } else {
            throw new UnsupportedKeyEncodingException("Unsupported PKCS#5 key derivation function: "
                                                              + kdf.getAlgorithm());
        }
    }

    private static SecretKey pbkdf2(PBKDF2Params params, char[] password) throws InvalidKeyEncodingException {
        PBEKeySpec spec = null;
        try {
            // 192 bits is 24 bytes, the DESede key length getCipher needs. Salt and iteration
            // count come from the stored parameters, so a file written with another count still
            // decrypts.
            spec = new PBEKeySpec(password, params.getSalt(), params.getIterationCount().intValue(), 192);
            SecretKeyFactory factory = SecurityFactory.getInstance().getSecretKeyFactory("PBKDF2WithHmacSHA1");
            return factory.generateSecret(spec);
        } catch (InvalidKeySpecException ikx) {
            throw new InvalidKeyEncodingException(ikx);
        } catch (NoSuchAlgorithmException naex) {
            throw new UnsupportedKeyEncodingException(naex);
        } finally {
            // PBEKeySpec holds its own copy of the password, and clearing it here wipes that copy
            // whether or not generation succeeded. The caller's array is left untouched.
            if (spec != null) {
                spec.clearPassword();
            }
        }
    }

    private static Cipher getCipher(int mode, EncryptionScheme scheme, SecretKey secret)
            throws InvalidKeyEncodingException {
        if (scheme.getAlgorithm().equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {
            // The derived secret's encoded bytes become a DESede key spec, which is wiped in
            // finally once the cipher is initialised.
            SecretKeySpec key = new SecretKeySpec(secret.getEncoded(), "DESede");
            try {
                // The IV must be an OCTET STRING; any other parameter type throws
                // ClassCastException and is reported as a malformed encoding.
                DEROctetString iv = (DEROctetString) scheme.getParameters();
                AlgorithmParameterSpec ivSpec = new IvParameterSpec(iv.getOctets());
                // Missing algorithm or padding support is an unsupported encoding, while a bad key
                // or IV is an invalid one.
                Cipher cipher = SecurityFactory.getInstance().getCipher("DESede/CBC/PKCS5PADDING");
                cipher.init(mode, key, ivSpec);
                return cipher;
            } catch (ClassCastException ccx) {
                throw new InvalidKeyEncodingException(ccx);
            } catch (InvalidKeyException ikx) {
                throw new InvalidKeyEncodingException(ikx);
            } catch (NoSuchAlgorithmException naex) {
                throw new UnsupportedKeyEncodingException(naex);
            } catch (NoSuchPaddingException npx) {
                throw new UnsupportedKeyEncodingException(npx);
            } catch (InvalidAlgorithmParameterException ipx) {
                throw new InvalidKeyEncodingException(ipx);
            } finally {
                // Clear the key spec from memory.
                SecurityCleaner.getInstance().clear(key);
            }
        } else {
            throw new UnsupportedKeyEncodingException("Unsupported PKCS#5 encryption scheme: "
                                                              + scheme.getAlgorithm());
        }
    }
}
