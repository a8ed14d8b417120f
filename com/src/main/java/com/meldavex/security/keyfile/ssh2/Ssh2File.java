/*
 * Base for SSH2 key files: each instance carries a begin marker, a FileHeader and an end marker
 * fixed at construction, while subclasses supply the encoded body through getContent. Reading goes
 * through Ssh2FileReader, which picks the concrete subclass from the begin marker and content, and
 * writing hands this object to Ssh2FileWriter.
 */
package com.meldavex.security.keyfile.ssh2;

import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.KeyFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Ssh2File implements KeyFile {

    /**
     * Ssh2FileReader rejects any input line longer than this many characters.
     */
    public static final int MAX_LINE_LENGTH = 72;

    public static Ssh2File read(InputStream input) throws IOException, InvalidKeyFileException,
            InvalidKeyEncodingException {
        return Ssh2FileReader.read(input);
    }

    private final String beginMarker;

    private final FileHeader header;

    private final String endMarker;

    // Protected constructor for subclasses.
    protected Ssh2File(String beginMarker, FileHeader header, String endMarker) {
        this.beginMarker = beginMarker;
        this.header = header;
        this.endMarker = endMarker;
    }

    public String getBeginMarker() {
        return beginMarker;
    }

    public FileHeader getHeader() {
        return header;
    }

    public abstract byte[] getContent() throws IOException;

    public String getEndMarker() {
        return endMarker;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        Ssh2FileWriter.write(this, output);
    }
}
