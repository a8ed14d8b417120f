package com.meldavex.security.keyfile.pem;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.util.CharArray;
import com.meldavex.security.util.Hex;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>An encrypted PEM body using DES-EDE3-CBC. No standard encryption
 * schemes should use DES as its key length is often considered too short
 * to forestall a brute force attack.</p>
 * 
 * <p>Note: The fields of this class are <b>not</b> cleared automatically.
 * The user of this class is responsible for clearing the fields of this class
 * after use.</p>
 * 
 */
@Deprecated
final class DESedeEncryptedBody extends EncryptedBody {
    /**
     * DES EDE3 with a CBC operating mode
     */
    public static final String DES_EDE3_CBC = "DES-EDE3-CBC";
    
    /**
     * The block size for DESede
     */
    private static final int DESEDE_BLOCK_SIZE = 8;
    
    /**
     * The initialization vector or null if not provided.
     * This is a local copy of the provided value.
     */
    private final byte[] iv;
    
    /**
     * Encrypt data using DESede
     * 
     * @param plainText the data to encrypt
     * @param passphrase the passphrase to use for encryption
     * @return the encrypted body
     * @throws NoSuchAlgorithmException if DESede is not available
     * @throws NoSuchPaddingException if PKCS5PADDING is not available
     */
    public static DESedeEncryptedBody create(byte[] plainText, char[] passphrase)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        // A fresh random IV is drawn for every body, so it always has the block size and no length
        // check is needed.
        SecureRandom random = SecurityFactory.getInstance().getSecureRandom();
        byte[] iv = new byte[DESEDE_BLOCK_SIZE];
        random.nextBytes(iv);
        return new DESedeEncryptedBody(encrypt(plainText, passphrase, iv), iv);
    }
    
    /**
     * Encrypt data using DESede
     * 
     * @param plainText the data to encrypt
     * @param passphrase the passphrase to use for encryption
     * @param iv the initialization vector
     * @return the encrypted body
     * @throws NoSuchAlgorithmException if DESede is not available
     * @throws NoSuchPaddingException if PKCS5PADDING is not available
     */
    public static DESedeEncryptedBody create(byte[] plainText,
                                             char[] passphrase,
                                             byte[] iv) throws NoSuchAlgorithmException,
                                                               NoSuchPaddingException {
        // Only a caller-supplied IV can have the wrong length, and the cipher and key derivation
        // both rely on exactly 8 bytes.
        if (iv.length != DESEDE_BLOCK_SIZE) {
            throw new IllegalArgumentException("IV must be "
                                               + DESEDE_BLOCK_SIZE
                                               + " bytes in length");
        }
        return new DESedeEncryptedBody(encrypt(plainText, passphrase, iv), iv);
    }

    /**
     * Encrypt the plaintext using the specified passphrase
     * 
     * @param plainText the data to encrypt
     * @param passphrase the passphrase to use
     * @param iv the initialization vector (must be 8 bytes in length)
     * 
     * @return the encrypted data
     * @throws NoSuchAlgorithmException if DESede is not available
     * @throws NoSuchPaddingException if PKCS5PADDING is not available
     */
    private static byte[] encrypt(byte[] plainText,
                                   char[] passphrase,
                                   byte[] iv) throws NoSuchAlgorithmException,
                                                     NoSuchPaddingException {
        // Checked before any key or cipher is created, so nothing needs clearing on this path.
        if (passphrase == null) {
            throw new IllegalArgumentException("passphrase is null");
        }
        Cipher cipher = null;
        SecretKey key = null;
        try {
            // The IV is also the salt of the key derivation. The same passphrase with a different
            // IV gives a different key, so the IV used here must be the one stored with the body.
            key = getSecretKey(passphrase, iv);
            cipher = SecurityFactory.getInstance().getCipher("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv, 0, DESEDE_BLOCK_SIZE));
            // PKCS5 padding always adds 1 to 8 bytes. A 20-byte input becomes 24 bytes and a
            // 16-byte input also becomes 24.
            byte[] cipherText = new byte[cipher.getOutputSize(plainText.length)];
            cipher.doFinal(plainText, 0, plainText.length, cipherText, 0);
            return cipherText;
        } catch (InvalidKeyException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (ShortBufferException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (InvalidAlgorithmParameterException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (IllegalBlockSizeException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (BadPaddingException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } finally {
            //Try to clear sensitive material
            SecurityCleaner.getInstance().clear(cipher);
            SecurityCleaner.getInstance().clear(key);
        }
    }

    /**
     * Decrypt the cipher text using the specified passphrase
     * 
     * @param cipherText the encrypted data
     * @param passphrase the passphrase to use
     * @param iv the initialization vector (must be 8 bytes in length)
     * 
     * @return the plain text
     * @throws NoSuchAlgorithmException if DESede is not available
     * @throws NoSuchPaddingException if PKCS5PADDING is not available
     * 
     * @throws InvalidPasswordException if the passphrase is not correct
     */
    private static byte[] decrypt(byte[] cipherText,
                                   char[] passphrase,
                                   byte[] iv) throws NoSuchAlgorithmException,
                                                     NoSuchPaddingException,
                                                     InvalidPasswordException {
        if (passphrase == null) {
            throw new IllegalArgumentException("passphrase is null");
        }
        Cipher cipher = null;
        SecretKey key = null;
        try {
            key = getSecretKey(passphrase, iv);
            cipher = SecurityFactory.getInstance().getCipher("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                         key,
                         new IvParameterSpec(iv, 0, DESEDE_BLOCK_SIZE));
            // For decryption getOutputSize is only an upper bound, since the pad length is known
            // only after decrypting. A 24-byte cipher text of a 20-byte plain text gives a 24-byte
            // buffer and 20 decrypted bytes.
            byte[] plainTextWithPad = new byte[cipher.getOutputSize(cipherText.length)];
            int bytesDecrypted = cipher.doFinal(cipherText, 0, cipherText.length, plainTextWithPad, 0);
            byte[] plainText;
            // When the decrypted count fills the buffer exactly, it is returned without a copy.
            if (bytesDecrypted != plainTextWithPad.length) {
                //Create a copy of the bytes that were decrypted
                plainText = new byte[bytesDecrypted];
                System.arraycopy(plainTextWithPad, 0, plainText, 0, plainText.length);
            } else {
                plainText = plainTextWithPad;
            }
            return plainText;
        } catch (InvalidKeyException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (ShortBufferException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (InvalidAlgorithmParameterException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (IllegalBlockSizeException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (BadPaddingException e) {
            //The provided passphrase is incorrect
            throw new InvalidPasswordException(e);
        } finally {
            //Try to clear sensitive material
            SecurityCleaner.getInstance().clear(cipher);
            SecurityCleaner.getInstance().clear(key);
        }
    }
    
    /**
     * Get the SecretKey for the specified passphrase and iv
     * 
     * @param passphrase the passphrase to use
     * @param iv the initialization vector
     * @return the generated SecretKey
     * @throws NoSuchAlgorithmException if DESede or MD5 is not available
     * @throws NoSuchPaddingException never thrown by this method
     */
    private static SecretKey getSecretKey(char[] passphrase, byte[] iv)
            throws NoSuchAlgorithmException,
                   NoSuchPaddingException {
        MessageDigest md5 = null;
        byte[] passphraseBytes = null;
        try {
            md5 = SecurityFactory.getInstance().getMessageDigest("MD5");
            // The passphrase is hashed as UTF-8, so a non-ASCII passphrase yields a key only if it
            // was encrypted with the same encoding.
            passphraseBytes = CharArray.encode(passphrase, "UTF-8");
            
            final int keyLength = 24;
            final int digestLength = md5.getDigestLength();
            final byte[] key = new byte[keyLength];
            // The buffer is rounded up to whole digests. With MD5 (16 bytes) and a 24-byte key
            // this is 16 + 16 = 32 bytes, filled by two rounds.
            final byte[] hn = new byte[keyLength / digestLength * digestLength
                                       + (keyLength % digestLength == 0 ? 0 : digestLength)];
    
            byte[] tmp = null;
            // Each round hashes the previous digest, then the passphrase bytes, then the whole IV.
            // The first round has no previous digest. Round one fills bytes 0-15 and round two
            // bytes 16-31.
            for (int index = 0; index + digestLength <= hn.length; index += tmp.length) {
                if (tmp != null) {
                    md5.update(tmp, 0, tmp.length);
                }
                md5.update(passphraseBytes, 0, passphraseBytes.length);
                md5.update(iv, 0, iv.length);
                tmp = md5.digest();
                System.arraycopy(tmp, 0, hn, index, tmp.length);
            }
            // Only the first 24 bytes are used, enough for the three 8-byte DES keys; the last 8
            // bytes of the second digest are dropped.
            System.arraycopy(hn, 0, key, 0, key.length);
            DESedeKeySpec keySpec = new DESedeKeySpec(key);
            SecretKeyFactory keyFactory = SecurityFactory.getInstance().getSecretKeyFactory("DESede");
            return keyFactory.generateSecret(keySpec);
        } catch (InvalidKeyException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } catch (InvalidKeySpecException e) {
            //This should not occur
            throw new UnexpectedSecurityException(e);
        } finally {
            //Try to clear sensitive material
            SecurityCleaner.getInstance().clear(md5);
            // Only the encoded copy is cleared; the caller's passphrase array is not touched here.
            SecurityCleaner.getInstance().clear(passphraseBytes);
        }
    }
    
    /**
     * Create a new DESedeEncryptedBody with the specified cipher text and iv
     * 
     * @param cipherText the cipher text
     * @param iv the iv or null
     */
    public DESedeEncryptedBody(byte[] cipherText, byte[] iv) {
        super(cipherText);
        // A null IV stays null. Otherwise the copy keeps later changes to the caller's array out
        // of this body.
        if (iv == null) {
            this.iv = null;
        } else {
            //Create a local copy
            this.iv = Arrays.copyOf(iv, iv.length);
        }
    }

    @Override
    public String getProcType() {
        return "4,ENCRYPTED";
    }

    @Override
    public String getDekInfo() {
        // EncryptedBody.create splits this value on the comma to read the name and the hex IV
        // back.
        return DES_EDE3_CBC + "," + Hex.toHex(iv, true);
    }

    @Override
    public byte[] getPlainText(char[] passphrase) throws NoSuchAlgorithmException,
                                                          NoSuchPaddingException,
                                                          InvalidPasswordException {
        // The stored IV serves both as the CBC IV and as the key-derivation salt.
        return decrypt(getCipherText(), passphrase, iv);
    }
}
