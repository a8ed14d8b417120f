package com.meldavex.security.keyfile;

import com.meldavex.security.keyfile.openssh.OpenSshPublicKeyFile;
import com.meldavex.security.keyfile.pem.PemFile;
import com.meldavex.security.keyfile.pkcs12.PKCS12File;
import com.meldavex.security.keyfile.ssh2.Ssh2File;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Picks a parser by sniffing the first 100 bytes. Text headers are tried first, then PKCS#12, then
 * a DER X.509 certificate.
 */
public class KeyFileReader {

    /**
     * 10,000,000 bytes, checked against File.length() before the file is opened.
     */
    private static final int MAX_FILE_LENGTH = 10*1000*1000;

    public static KeyFile read(String filename) throws InvalidKeyEncodingException, IOException, InvalidKeyFileException {
        return read(new File(filename));
    }

    public static KeyFile read(File file) throws InvalidKeyEncodingException, IOException, InvalidKeyFileException {

        if (file.length() > MAX_FILE_LENGTH) {
            throw new InvalidKeyFileException("File is too large: " + file.getPath());
        }
        
        // Wrapped in a BufferedInputStream because read(InputStream) needs mark and reset. fis is
        // closed here even when parsing throws, and close errors are dropped.
        FileInputStream fis = new FileInputStream(file);
        try {
            return read(new BufferedInputStream(fis));
        } finally {
            try {
                fis.close();
            } catch(IOException e) {}
        }
    }

    /**
     * The stream must support mark/reset, and the parser that is picked reads it from its first
     * byte.
     */
    public static KeyFile read(InputStream input)
            throws IOException, InvalidKeyFileException, InvalidKeyEncodingException {
        
        // Input is rejected when a single read returns fewer than 100 bytes, so very short files
        // never reach a parser.
        byte[] peek = new byte[100];
        input.mark(100);
        if (input.read(peek) != peek.length) {
            throw new InvalidKeyFileException("Invalid key file");
        }
        // Rewinds so the chosen parser sees the header bytes too.
        input.reset();

        // Decoded only to compare ASCII prefixes; binary input yields garbage that matches none of
        // them.
        String start = new String(peek, "UTF-8");

        if (start.startsWith("-----BEGIN")) {
            return PemFile.read(input);
        }

        if (start.startsWith("---- BEGIN SSH2")) {
            return Ssh2File.read(input);
        }

        // One-line OpenSSH public key format, recognised by its key type prefix.
        if (start.startsWith("ssh-rsa") ||
            start.startsWith("ssh-dss") ||
            start.startsWith("ecdsa-sha2-nistp")) {
            
            return OpenSshPublicKeyFile.read(input);
        }
        
        // The PKCS#12 check needs INTEGER 3 right after the outer SEQUENCE, while the certificate
        // check needs a nested SEQUENCE there, so a buffer can match at most one of them.
        ASN1ObjectIdentifier contentInfoType = getPKCS12ContentType(peek);
        if (contentInfoType != null) {
            // A buffer with PKCS#12 layout but another content type fails here and does not fall
            // through to the certificate check.
            if (!contentInfoType.equals(PKCSObjectIdentifiers.data) &&
                !contentInfoType.equals(PKCSObjectIdentifiers.encryptedData)) {
                throw new UnsupportedKeyFileException("Unsupported PKCS#12 ContentType: " + contentInfoType);
            }

            return PKCS12File.read(input);
        }
        
        if(isDERX509CertificateFile(peek)) {
            return DERX509CertificateFile.read(input);
        }

        throw new InvalidKeyFileException("Invalid key file");
    }
    
    /**
     * Walks the PFX header in the peek buffer by hand and returns the first content OID. Returns
     * null when the layout differs or the buffer runs out.
     */
    private static ASN1ObjectIdentifier getPKCS12ContentType(byte[] buffer) {

        try {
            
            int index = 0;
            
            /* SEQUENCE tag */
            if (buffer[index++] != 0x30) {
                return null;        
            }
            
            byte lengthByte = buffer[index++];
            
            /* If it is a long sequence, length will be appended with the length size */
            if ((lengthByte & 0x80) != 0) {
                // Long form: the low 7 bits count the length bytes that follow. For example 0x82
                // skips two bytes.
                index += (lengthByte & 0x7f);
            }
            
            /* Make sure we have an INTEGER version */
            if (buffer[index++] != 0x02) {
                return null;        
            }
            
            /* Version (Always 1 byte) */
            if (buffer[index++] != 1) {
                return null;        
            }
            
            /* Version value (should be 3) */
            if (buffer[index++] != 3) {
                return null;        
            }
            
            /* Verify we have an AuthenticatedSafe SEQUENCE. This identifies that this is actually a
             * PKCS#12 Pfx file.
             */
            if (buffer[index++] != 0x30) {
                return null;        
            }
            
            lengthByte = buffer[index++];
            
            /* If it is a long sequence, length will be appended with the length size */
            if ((lengthByte & 0x80) != 0) {
                index += (lengthByte & 0x7f);
            }
            
            /* OBJECT IDENTIFIER tag */
            if (buffer[index] != 0x06) {
                return null;
            }
            
            // The OID tag is not consumed, because tag and length are copied into oid along with
            // the content.
            lengthByte = buffer[index + 1];
            
            if ((lengthByte & 0x80) != 0) {
                // We will assume (since we are only looking for data and encryptedData OIDs)
                // that the OID will not be more than 127 bytes long.
                return null;
            }
            
            // Tag, length and content. For example 06 09 followed by 9 bytes gives an 11-byte
            // array. Too long for the buffer ends in the IndexOutOfBoundsException catch.
            byte[] oid = new byte[2 + lengthByte];
            System.arraycopy(buffer, index, oid, 0, oid.length);
            
            return (ASN1ObjectIdentifier)ASN1ObjectIdentifier.fromByteArray(oid);
        }
        catch (IndexOutOfBoundsException ignore) {}
        catch (IOException ignore) {}
        
        return null;
    }

    /**
     * True only when the buffer starts SEQUENCE, SEQUENCE, [0] { INTEGER 2 }, INTEGER.
     */
    private static boolean isDERX509CertificateFile(byte[] buffer) {
        
        try {
            int index = 0;
            
            // SEQUENCE tag
            if (buffer[index++] != 0x30) {
                return false;        
            }
            
            byte lengthByte = buffer[index++];
            
            // If it is a long sequence, length will be appended with the length size 
            if ((lengthByte & 0x80) != 0) {
                index += (lengthByte & 0x7f);
            }
            
            // Verify we have an TBSCertificate SEQUENCE.
            if (buffer[index++] != 0x30) {
                return false;
            }

            lengthByte = buffer[index++];

            // If it is a long sequence, length will be appended with the length size 
            if ((lengthByte & 0x80) != 0) {
                index += (lengthByte & 0x7f);
            }

            // [0] Version: context-specific tag, length 3, INTEGER of length 1
            if ((buffer[index++] != (byte) 0xA0) ||
                (buffer[index++] != 3) ||
                (buffer[index++] != 0x02) ||
                (buffer[index++] != 1) ||
                (buffer[index++] != 2)) // Assume only version 3 certificates. (Version 3 is actually "2"). 
            {
                // Version 1 certificates omit the [0] field, so they are rejected here.
                return false;
            }
            
            // This should be the serialNumber
            if (buffer[index] != 0x02) {
                return false;
            }
            
            // The serialNumber tag is only peeked, not consumed.
            return true;
            
        }
        catch (IndexOutOfBoundsException ignore) {}
        
        return false;
    }
    
}
