package com.meldavex.security.keyfile;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base interface for certificate, private key, and certificate signing request file formats.
 */
public interface KeyFile {

    /**
     * Write the keyfile to an output stream.
     *
     * @param output Output stream to write the keyfile to.
     * @throws java.io.IOException if an error occurs writing to the output stream.
     */
    void write(OutputStream output) throws IOException;
}
