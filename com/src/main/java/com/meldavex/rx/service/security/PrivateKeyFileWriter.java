/*
 * Serializes a private key into an SSH2-format key file and writes it through an injected
 * output-stream factory. The key is encrypted only when a non-empty passphrase is given. The three
 * shorter write overloads all delegate to the four-argument one, supplying an empty header, a null
 * passphrase, or both. Failures become RXException: a key encoding problem is an internal error, a
 * file that cannot be opened is a create error, and any other I/O error first removes the partly
 * written file and then becomes a write error naming its path.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.FileOutputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileCreateError;
import com.meldavex.rx.messages.general.FileWriteError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.Closer;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;
import com.meldavex.security.keyfile.ssh2.Ssh2EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.ssh2.Ssh2File;
import com.meldavex.security.keyfile.ssh2.Ssh2PrivateKeyFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class PrivateKeyFileWriter {
    private final static Logger logger = LogManager.getLogger();

    /**
     * Each call builds a new writer with no shared instance, so the factory passed in decides how
     * files are opened.
     */
    public static PrivateKeyFileWriter getInstance(final FileOutputStreamFactory outputStreamFactory) {
        return new PrivateKeyFileWriter(outputStreamFactory);
    }

    private final FileOutputStreamFactory outputStreamFactory;

    private PrivateKeyFileWriter(final FileOutputStreamFactory outputStreamFactory) {
        this.outputStreamFactory = outputStreamFactory;
    }

    /**
     * With no passphrase, the key is written unencrypted under an empty header.
     */
    public void write(final PrivateKey privateKey, final File privateKeyFile) throws RXException {
        write(FileHeader.EMPTY, privateKey, privateKeyFile, null);
    }

    /**
     * An empty passphrase array takes the same unencrypted path as null.
     */
    public void write(final PrivateKey privateKey, final File privateKeyFile, final char[] passphrase) throws RXException {
        write(FileHeader.EMPTY, privateKey, privateKeyFile, passphrase);
    }

    public void write(final FileHeader fileHeader, final PrivateKey privateKey, final File privateKeyFile) throws RXException {
        write(fileHeader, privateKey, privateKeyFile, null);
    }

    public void write(final FileHeader fileHeader, final PrivateKey privateKey, final File privateKeyFile, final @Nullable char[] passphrase) throws RXException {
        OutputStream outputStream = null;

        try {
            final Ssh2File ssh2PrivateKeyFile;
            // Null and zero-length passphrases both choose the plain format, so a char[0]
            // passphrase yields an unencrypted file, not one encrypted with an empty secret.
            if (passphrase != null && passphrase.length > 0) {
                // The SSH2 structure is built before the file is opened, so an
                // UnsupportedKeyEncodingException leaves no file behind.
                ssh2PrivateKeyFile = Ssh2EncryptedPrivateKeyFile.create(fileHeader, privateKey, passphrase);
            } else {
                ssh2PrivateKeyFile = Ssh2PrivateKeyFile.create(fileHeader, privateKey);
            }

            try {
                // A FileNotFoundException here goes to the create-error handler below, which
                // deletes nothing.
                outputStream = outputStreamFactory.openForWrite(privateKeyFile);
                ssh2PrivateKeyFile.write(outputStream);

                // Call close explicitly so if there are issues writing out the file an RXException with the file name
                // included can be thrown. It is no needed in the normal successful path since finally will close it too
                outputStream.close();
            } finally {
                Closer.close(outputStream);
            }
        } catch (UnsupportedKeyEncodingException uke) {
            // Key encoding failures are reported as internal errors, without the file path.
            throw new RXException(new RXInternalError(), uke);
        } catch (FileNotFoundException fnf) {
            throw new RXException(new FileCreateError(privateKeyFile.getAbsolutePath()), fnf);
        } catch (IOException ioe) {
            // Deletion is best effort: a failed delete only logs a warning, and the original I/O
            // failure is still what gets thrown.
            if (privateKeyFile.exists() && !privateKeyFile.delete()) {
                logger.warn("Unable to delete " + privateKeyFile.getAbsolutePath());
            }
            throw new RXException(new FileWriteError(privateKeyFile.getAbsolutePath(), ioe.getMessage()), ioe);
        }
    }
}
