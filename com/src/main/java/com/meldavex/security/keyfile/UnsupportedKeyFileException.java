/*
 * Subtype of InvalidKeyFileException; KeyFileReader throws it for a PKCS#12 ContentType other than
 * data or encryptedData.
 */
package com.meldavex.security.keyfile;

public class UnsupportedKeyFileException extends InvalidKeyFileException {

    public UnsupportedKeyFileException(String message) {
        super(message);
    }

    public UnsupportedKeyFileException(Throwable cause) {
        super(cause);
    }

    public UnsupportedKeyFileException(String message, Throwable cause) {
        super(message, cause);
    }

}
