package com.meldavex.security.keyfile.pem;

import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.keyfile.UnsupportedKeyFileException;
import com.meldavex.security.util.Hex;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;

/**
 * <p>A body of a PEM key file which is encrypted. When a body is created
 * from a PEM header, a class of the correct type will be returned based
 * upon the specified encryption scheme.</p>
 */
@Deprecated
abstract class EncryptedBody {
    public static final String PROC_TYPE = "Proc-Type";
    public static final String DEK_INFO = "DEK-Info";
    public static final String ENCRYPTED = "ENCRYPTED";
    
    /**
     * The encrypted body of the PEM key file.
     * The actual contents of this field will vary depending on the cipher
     */
    private final byte[] cipherText;
    
    /**
     * <p>Create an EncryptedBody which is able to decrypt the specified
     * cipherText based upon the details of the provided header
     * 
     * @param header the header object from which the encryption scheme and
     * 	iv can be determined
     * @param cipherText the encrypted data
     * 
     * @return an object from which the specified data can be decrypted
     * 
     * @throws InvalidKeyFileException if the PEM header contains invalid
     * 	encryption details
     * @throws UnsupportedKeyFileException if the PEM header specifies an
     * 	unsupported encryption scheme
     */
    public static EncryptedBody create(FileHeader header, byte[] cipherText)
            throws InvalidKeyFileException {
        // Only DEK-Info decides the scheme; the Proc-Type value is not checked here.
        String dekinfo = header.getValue(DEK_INFO);
        if (dekinfo == null) {
            throw new InvalidKeyFileException("Invalid encrypted PEM key file: Missing DEK-Info field");
        }

        // split drops trailing empty strings. A value of only commas gives length 0, while an
        // empty value gives one empty field and ends up as unsupported below.
        final String[] params = dekinfo.split(",");
        if (params.length == 0) {
            throw new InvalidKeyFileException("Invalid encrypted PEM key file: Invalid DEK-Info field");
        }

        // The trimmed name is compared exactly and case-sensitively.
        final String encryptTypeStr = params[0].trim();
        if (encryptTypeStr.equals(DESedeEncryptedBody.DES_EDE3_CBC)) {
            // Exactly a name and an IV are expected, as in "DES-EDE3-CBC,<hex IV>"; a third field
            // is rejected.
            if (params.length != 2) {
                throw new InvalidKeyFileException("Invalid encrypted PEM key file: Invalid DEK-Info field");
            }
            // This IV also salts the key derivation, so it must be the one written when the body
            // was encrypted.
            byte[] iv = Hex.fromHex(params[1]);
            return new DESedeEncryptedBody(cipherText, iv);
        } else {
            throw new UnsupportedKeyFileException("Unsupported PEM key file encryption: " + encryptTypeStr);
        }
    }

    /**
     * Create a new EncryptedBody with the specified cipher text
     * 
     * @param cipherText the cipher text
     */
    protected EncryptedBody(byte[] cipherText) {
        // The copy keeps later changes to the caller's array out of this body; null stays null.
        if (cipherText == null) {
            this.cipherText = null;
        } else {
            //Create a local copy
            this.cipherText = Arrays.copyOf(cipherText, cipherText.length);
        }
    }
    
    /**
     * The value of the Proc-Type header
     * 
     * @return the value of the Proc-Type header
     */
    public abstract String getProcType();

    /**
     * The value of the DEK-Info header
     * 
     * @return the value of the DEK-Info header
     */
    public abstract String getDekInfo();

    /**
     * The encrypted content, characterized by the values returned by
     * getProcType() and getDekInfo(). The actual format of this byte array may
     * vary depending upon the specific encoding scheme used to encrypt it.
     * 
     * @return a copy of the cipher text representing the encrypted data
     */
    public final byte[] getCipherText() {
        // A fresh copy is returned on each call, so callers cannot change the stored cipher text.
        return cipherText.clone();
    }
    
    /**
     * Get the plain text representing the value of this entry in clear text
     * 
     * @param passphrase the passphrase to use to decrypt the data
     * 
     * @return the decrypted plain text of this entry
     * 
     * @throws NoSuchAlgorithmException if the algorithm is not available
     * @throws NoSuchPaddingException if the padding is not available
     * @throws InvalidPasswordException if the passphrase is not correct
     */
    public abstract byte[] getPlainText(char[] passphrase)
            throws NoSuchAlgorithmException,
                   NoSuchPaddingException,
                   InvalidPasswordException;
}
