package com.meldavex.security.keyfile.pkcs12;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.keyfile.KeyStoreFile;
import com.meldavex.security.keyfile.UnsupportedKeyFileException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

public class PKCS12File implements KeyStoreFile {

    public static PKCS12File read(InputStream input) throws IOException, InvalidKeyFileException {
        try {
            // There should only be one key store in a PKCS12 file.
            KeyStore store = SecurityFactory.getInstance().getKeyStore("PKCS12");

            // Returns null when the header cannot be parsed, and the constructor then keeps a null
            // buffer.
            byte[] encoded = readSequenceBytes(input);

            // The store stays unloaded until getKeyStore supplies a password.
            return new PKCS12File(encoded, store);
        } catch (KeyStoreException e) {
            throw new UnexpectedSecurityException("Unable to create PKCS12 KeyStore", e);
        }
    }

    /**
     * Reads exactly one DER SEQUENCE: the tag, the length and its contents. For 30 82 01 2C the
     * content length is 0x012C = 300, the header is 4 bytes, and 304 bytes are returned.
     */
    private static byte[] readSequenceBytes(InputStream input) throws IOException, InvalidKeyFileException {
        DataInputStream dis = new DataInputStream(input);

        // Five bytes cover the tag, one length byte and up to three long-form length bytes. Input
        // shorter than five bytes fails here with an EOFException.
        byte[] peek = new byte[5];
        dis.readFully(peek);

        int index;
        int length;
        try {
            // The entire PKCS12 file is encoded in DER as an ASN1 sequence.
            // Read the header to the file and verify that it is a SEQUENCE.
            index = 0;
            if (peek[index++] != 0x30) {
                throw new InvalidKeyFileException("Invalid PKCS#12 file");
            }

            // The sequence source (bytes) is prefixed by a DER encoded length.
            // The high bit tells whether the length is the byte itself or
            // whether the following bytes hold the length as an integer.
            byte lengthByte = peek[index++];
            if ((lengthByte & 0x80) != 0) {
                // There is a subsequent big endian integer value that will be
                // used as the encoded length. Only up to 3 bytes are supported.
                int lengthBufferLength = lengthByte & 0x7F;
                // Three bytes allow content lengths up to 16,777,215, which always fits in an int.
                if (lengthBufferLength > 3) {
                    throw new InvalidKeyFileException("Invalid PKCS#12 file");
                }

                // Copy out the encoded length integer from the peek.
                byte[] lengthBuffer = new byte[lengthBufferLength];
                System.arraycopy(peek, index, lengthBuffer, 0, lengthBuffer.length);

                //  Get length from big endian encoded integer.
                length = new BigInteger(1, lengthBuffer).intValue();
                // In the short form, the high bit is clear, so the length is 0 to 127.
                index += lengthBufferLength;
            } else {
                // The length is the lengthByte itself
                length = lengthByte;
            }
        } catch (IndexOutOfBoundsException ignore) {
            // Running past the peeked bytes means the content is not a DER
            // encoded sequence and therefore should not be decoded.
            return null;
        }

        // Add the header size to the length of the sequence contents
        length += index;
        // The five peeked bytes are already consumed. A sequence shorter than that would leave
        // fewer bytes than were read.
        if (length < peek.length) {
            throw new InvalidKeyFileException("Invalid PKCS#12 file");
        }

        // Copy all peeked bytes to the start of the buffer.
        byte[] buffer = new byte[length];
        System.arraycopy(peek, 0, buffer, 0, peek.length);

        // Read the rest of the sequence source.
        dis.readFully(buffer, peek.length, buffer.length - peek.length);

        return buffer;
    }

    private final byte[] encoded;
    private final KeyStore store;

    private boolean loaded;

    // Private constructor. Use read() to construct this class.
    private PKCS12File(byte[] encoded, KeyStore store) {
        // A defensive copy, so later changes to the caller's array do not alter what is loaded or
        // written.
        if (encoded == null) {
            this.encoded = null;
        } else {
            this.encoded = Arrays.copyOf(encoded, encoded.length);
        }
        this.store = store;
    }

    @Override
    public KeyStore getKeyStore(char[] password) throws InvalidKeyFileException,
            InvalidPasswordException {
        // Loads only once. After a successful load, later calls return the same store and ignore
        // the password. A failed load leaves loaded false, so another password can be tried.
        if (!loaded) {
            try {
                store.load(new ByteArrayInputStream(encoded), password);
                loaded = true;
            } catch (IOException e) {
                // Different providers report a wrong password through different causes. Each known
                // cause is mapped to InvalidPasswordException, and anything else counts as a bad
                // file.
                if (e.getCause() instanceof BadPaddingException) {
                    throw new InvalidPasswordException("Incorrect password", e);
                } else if (e.getCause() instanceof UnrecoverableKeyException) {
                    throw new InvalidPasswordException("Incorrect password", e);
                } else if (e.getCause() instanceof ArithmeticException) {
                    throw new InvalidPasswordException("Empty passwords for PKCS#12 files not supported", e);
                } else if (e.getMessage() != null && e.getMessage().contains("wrong password or corrupted file")) {
                    throw new InvalidPasswordException("Incorrect password", e);
                } else {
                    throw new InvalidKeyFileException(e);
                }
            } catch (NoSuchAlgorithmException e) {
                throw new UnsupportedKeyFileException(e);
            } catch (CertificateException e) {
                throw new InvalidKeyFileException(e);
            }
        }
        return store;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        // Writes the original bytes as read, not the current contents of the loaded store.
        output.write(encoded);
    }
}
