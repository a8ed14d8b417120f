/*
 * Writes a public key as an SSH2 public key file through an output-stream factory, which defaults
 * to DefaultFileFactory. The short write overload passes an empty header to the full one. A
 * failure to open the file becomes a create error. Any other I/O failure deletes the partial file
 * if one exists and becomes a write error carrying the path and the cause's message.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileOutputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileCreateError;
import com.meldavex.rx.messages.general.FileWriteError;
import com.meldavex.rx.util.Closer;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.ssh2.Ssh2PublicKeyFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PublicKeyFileWriter {
    private final static Logger logger = LogManager.getLogger();

    public static @NotNull PublicKeyFileWriter getInstance() {
        // Uses DefaultFileFactory.getInstance() as the stream source, but each call still returns
        // a new writer.
        return new PublicKeyFileWriter(DefaultFileFactory.getInstance());
    }

    public static PublicKeyFileWriter getInstance(final FileOutputStreamFactory outputStreamFactory) {
        return new PublicKeyFileWriter(outputStreamFactory);
    }

    private final FileOutputStreamFactory outputStreamFactory;

    private PublicKeyFileWriter(final FileOutputStreamFactory outputStreamFactory) {
        this.outputStreamFactory = outputStreamFactory;
    }

    public void write(final PublicKey publicKey, final File publicKeyFile) throws RXException {
        this.write(FileHeader.EMPTY, publicKey, publicKeyFile);
    }

    public void write(final FileHeader fileHeader, final PublicKey publicKey, final File publicKeyFile) throws RXException {
        // This runs outside the try, so any exception from building the SSH2 structure propagates
        // as thrown and is not converted into an RXException here.
        final Ssh2PublicKeyFile ssh2PublicKeyFile = Ssh2PublicKeyFile.create(fileHeader, publicKey);
        OutputStream outputStream = null;
        try {
            try {
                outputStream = outputStreamFactory.openForWrite(publicKeyFile);
                ssh2PublicKeyFile.write(outputStream);

                // Call close explicitly so if there are issues writing out the file an RXException with the file name
                // included can be thrown. It is no needed in the normal successful path since finally will close it too
                outputStream.close();
            } finally {
                Closer.close(outputStream);
            }
        } catch (FileNotFoundException fnf) {
            throw new RXException(new FileCreateError(publicKeyFile.getAbsolutePath()), fnf);
        } catch (IOException ioe) {
            // No delete is attempted if the file does not exist, and a failed delete is only
            // logged.
            if (publicKeyFile.exists() && !publicKeyFile.delete()) {
                logger.warn("Unable to delete " + publicKeyFile.getAbsolutePath());
            }
            throw new RXException(new FileWriteError(publicKeyFile.getAbsolutePath(), ioe.getMessage()), ioe);
        }
    }
}
